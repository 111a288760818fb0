/*
 * Part of the stand-in for the missing platform: the popup personality, as a perspective.
 */
package com.ibm.rcp.stubs;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * An empty layout without editor area, so a window opened on it shows only the views shown in it.
 */
public class PopupPersonality implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
    }
}
