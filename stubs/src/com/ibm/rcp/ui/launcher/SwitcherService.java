/*
 * Stand-in for the platform's switcher service, which is not available. The stub bundle's activator
 * registers one as an OSGi service under this class name.
 */
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Shows a view in a workbench window: the param's window, or a new one opened on the param's
 * personality, so that closing it leaves the other windows open.
 */
public class SwitcherService {

    /**
     * Must be called in the UI thread.
     * 
     * @param param
     *            the window, personality and view to show
     * @return the window the view is shown and active in
     * @throws PartInitException
     *             if the window or the view cannot be opened
     */
    public SwitcherResult show(SwitcherParam param) throws PartInitException {
        IWorkbenchWindow window = param.window;
        if (window == null) {
            try {
                window = PlatformUI.getWorkbench().openWorkbenchWindow(param.personalityId, null);
            } catch (WorkbenchException e) {
                throw new PartInitException(e.getStatus());
            }
        }
        window.getActivePage().showView(param.viewId);
        return new SwitcherResult(window);
    }
}
