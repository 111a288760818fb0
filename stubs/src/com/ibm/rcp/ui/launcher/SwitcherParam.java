/*
 * Stand-in for the platform's switcher parameters, which are not available: only the members that
 * the content actions plug-in calls.
 */
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * What SwitcherService.show opens: the personality (here a perspective id) and the view. Mode and
 * title bar are kept but not used by the stand-in.
 */
public class SwitcherParam {

    IWorkbenchWindow window;

    String personalityId;

    String viewId;

    int mode;

    boolean showTitleBar;

    /**
     * @param window
     *            the window to show in, or <code>null</code> to open a new one
     */
    public SwitcherParam(IWorkbenchWindow window) {
        this.window = window;
    }

    public void setPersonalityId(String personalityId) {
        this.personalityId = personalityId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }
}
