/*
 * Stand-in for the result of the platform's SwitcherService.show, which is not available.
 */
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The window that SwitcherService.show showed the view in.
 */
public class SwitcherResult {

    private IWorkbenchWindow window;

    SwitcherResult(IWorkbenchWindow window) {
        this.window = window;
    }

    public IWorkbenchWindow getWindow() {
        return window;
    }
}
