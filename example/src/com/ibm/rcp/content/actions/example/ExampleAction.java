/*
 * An example caller of the content actions plug-in: the delegate of its content actions.
 */
package com.ibm.rcp.content.actions.example;

import com.ibm.rcp.content.IDocumentContent;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Prints the action's label and the content's text, such as "Call 555-0100", and shows the same
 * line in an information dialog.
 */
public class ExampleAction implements IActionDelegate {

    /**
     * Written by selectionChanged and read by run, so it holds the selection from the last
     * notification.
     */
    private ISelection selection;

    public void run(IAction action) {
        // Expects the last selection to be structured, with an IDocumentContent as its first
        // element.
        Object element = ((IStructuredSelection) selection).getFirstElement();
        String line = action.getText() + ' ' + ((IDocumentContent) element).getText();
        System.out.println(line);
        MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                action.getText(), line);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
    }
}
