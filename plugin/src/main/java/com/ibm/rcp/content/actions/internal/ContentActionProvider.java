/*
 * Supplies an IAction for document content through the adapter mechanism. getAdapter builds a
 * DefaultAction for the document and returns it only when the document has a content type. When
 * run, DefaultAction first looks up a stored default action id for the content type. Failing that,
 * it takes the one applicable action if there is exactly one, and otherwise opens a PickRunAction
 * dialog that lists every applicable action. The chosen action is given the document as its
 * selection and, if it then reports itself enabled, it is run on the UI thread by a UIJob;
 * otherwise an information dialog says it is disabled.
 */
package com.ibm.rcp.content.actions.internal;

import com.ibm.rcp.content.IDocumentContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.progress.UIJob;

/**
 * An IAdapterFactory for generating IAction's for the IDocumentContent
 * adaptable.
 * 
 * 
 */
public class ContentActionProvider implements IAdapterFactory {

    /**
     * Returns the IAction adaptable if the type is <code>IAction</code>.
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     *      java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // Only IAction is served, and any other adapter type yields null. The adaptable is cast to
        // IDocumentContent, so this factory is meant to be registered for that type only.
        if (adapterType.equals(IAction.class)) {
            return getDefaultAction((IDocumentContent) adaptableObject);
        }
        return null;
    }

    /**
     * Returns the IAction interface sole adapter class.
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        return new Class[] { IAction.class };
    }

    /**
     * Modal chooser with one radio button per applicable action, each holding the action id as its
     * widget data, plus a check box that stores the choice as the content type's default. The
     * caller reads the chosen id with getDefaultId after open returns.
     */
    class PickRunAction extends Dialog {

        private IDocumentContent doc;

        /**
         * Radio buttons in display order. An empty list means there are no actions, which disables
         * both the OK button and the default check box.
         */
        private List buttons = new ArrayList();

        /**
         * Id of the chosen action, set in okPressed. It stays null when the dialog is cancelled.
         */
        private String defId;

        private Button defaultButton;

        public PickRunAction(Shell parentShell, IDocumentContent document) {
            super(parentShell);
            setShellStyle(getShellStyle() | SWT.RESIZE);
            doc = document;
        }

        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);

            String s = Messages.getString("ContentActionProvider.Select.Action");//$NON-NLS-1$
            newShell.setText(s);

            // set the minimum size so that the full label is showing
            String defaultLabel = Messages.getString("ContentActionProvider.Make.this.the.default");//$NON-NLS-1$
            // The minimum width is raised only when the title is longer than the check box label,
            // so that the title stays visible. For example, a title measuring 200 pixels gives a
            // minimum width of 350.
            if (s.length() > defaultLabel.length()) {
                GC gc = new GC(newShell);
                gc.setFont(newShell.getFont());
                Point titleExtent = gc.textExtent(s);
                gc.dispose();
                newShell.setMinimumSize(titleExtent.x + 150, SWT.DEFAULT);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        protected Control createDialogArea(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);

            GridLayout layout = new GridLayout(1, false);
            composite.setLayout(layout);

            Label lab = new Label(composite, SWT.NONE);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalIndent = 5;
            lab.setLayoutData(data);

            // Actions are fetched with the document as target, so only contributions applicable to
            // this document are listed.
            IAction actions[] = ContentTypeActions.getInstance().getActions(
                    doc);
            for (int i = 0; i < actions.length; i++) {
                Button btn = new Button(composite, SWT.RADIO);
                data = new GridData(GridData.FILL_HORIZONTAL);
                data.horizontalIndent = 5;
                btn.setLayoutData(data);
                IAction act = actions[i];
                String title = act.getText();
                btn.setText(title);
                btn.setData(act.getId());
                buttons.add(btn);
                // The first action is preselected, so pressing OK always yields an id whenever at
                // least one action exists.
                if (i == 0) {
                    btn.setSelection(true);
                }
            }

            defaultButton = new Button(composite, SWT.CHECK);
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.verticalIndent = 10;
            data.horizontalIndent = 5;
            defaultButton.setLayoutData(data);
            defaultButton
                    .setText(Messages.getString("ContentActionProvider.Make.this.the.default"));//$NON-NLS-1$

            if (buttons.size() > 0) {
                lab
                        .setText(Messages
                                .getString("ContentActionProvider.Select.an.action.to.run"));//$NON-NLS-1$
            } else {
                lab
                        .setText(Messages
                                .getString("ContentActionProvider.No.Action.Defined"));//$NON-NLS-1$
                defaultButton.setEnabled(false);
            }
            return composite;
        }

        /**
         * Disable ok button if no actions were available.
         */
        protected Control createButtonBar(Composite parent) {
            Control ret = super.createButtonBar(parent);
            // With no actions the OK button is disabled, so okPressed is never reached without a
            // selection. getButton can return null if no OK button was created.
            if (buttons.size() == 0) {
                Button btn = getButton(IDialogConstants.OK_ID);
                if (btn != null) {
                    btn.setEnabled(false);
                }
            }
            return ret;
        }

        protected void okPressed() {
            // The id is resolved only on the first OK press of this dialog instance.
            if (defId == null) {
                Iterator itr = buttons.iterator();
                // Radio buttons in one composite allow a single selection, so this loop picks the
                // id of that one button.
                while (itr.hasNext()) {
                    Button button = (Button) itr.next();
                    if (button.getSelection()) {
                        defId = (String) button.getData();
                    }
                }
                // When the check box is ticked, the choice is persisted per content type id, so
                // later runs of DefaultAction for that type skip the dialog.
                if (defaultButton.getSelection()) {
                    DefaultActionDelegate.setDefaultActionId(doc
                            .getContentType().getId(), defId);
                }
            }
            super.okPressed();
        }

        public String getDefaultId() {
            return defId;
        }
    }

    /**
     * Action handed out for one document. Its label is the content type name, and it resolves the
     * real action lazily, caching it in the action field.
     */
    class DefaultAction extends Action {

        private IDocumentContent doc;

        private String contentTypeId;

        private String contentTypeName;

        private IAction action;

        public DefaultAction(IDocumentContent document) {
            // The string passed here is only the initial label; setText replaces it with the
            // content type name when one is known.
            super("default.action");//$NON-NLS-1$
            doc = document;
            if (doc != null && doc.getContentType() != null) {
                contentTypeName = doc.getContentType().getName();
                contentTypeId = doc.getContentType().getId();
                setText(contentTypeName);
            }
            action = null;
        }

        public void run() {
            runWithEvent(null);
        }

        public void runWithEvent(Event event) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            IAction runAction = getAction();
            // Without a stored default or a sole action, the user is asked to pick one. A
            // cancelled dialog leaves runAction null, and then nothing runs.
            if (runAction == null) {
                runAction = pickRunAction(display.getActiveShell());
            }
            if (runAction != null) {
                // The document is pushed to the action as its selection first, because the
                // action's enabled state is read on the next line and depends on it.
                ContentTypeActions.applyDocument(runAction, doc);
                if (runAction.isEnabled()) {
                    final IAction finalAction = runAction;
                    // The UIJob defers the action until after this call returns, running it on the
                    // UI thread. The original event is passed through; it is null when the call
                    // came from run.
                    UIJob runJob = new UIJob("RunLTAction") {//$NON-NLS-1$
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            finalAction.runWithEvent(event);
                            return Status.OK_STATUS;
                        }
                    };
                    runJob.schedule();
                } else {
                    MessageDialog
                            .openInformation(PlatformUI.getWorkbench()
                                    .getDisplay().getActiveShell(),
                                    WorkbenchMessages.Information,
                                    WorkbenchMessages.PluginAction_disabledMessage);
                }
            }
        }

        public String getToolTipText() {
            String name = null;
            IAction a = getAction();
            if (a != null) {
                name = a.getText();
            }
            // Falls back to a prompt when no action is resolved yet or the action has no label.
            // The tooltip combines the content type name with that text.
            if (name == null) {
                name = Messages
                        .getString("ContentActionProvider.Click.to.select.an.action");//$NON-NLS-1$
            }
            return Messages.getString(
                    "ContentActionProvider.Click.Content.Action",
                    new String[] { contentTypeName, name });
        }

        private IAction getAction() {
            // Once resolved, an action is cached for the lifetime of this DefaultAction, including
            // one that was picked through the dialog.
            if (action != null) {
                return action;
            }
            if (contentTypeId == null) {
                return null;
            }

            // A stored default wins. If its id no longer maps to a registered action, the lookup
            // falls through to the single-action rule below.
            String id = DefaultActionDelegate.getDefaultActionId(contentTypeId);
            if (id != null) {
                action = ContentTypeActions.getInstance().getRealAction(id);
            }
            if (action == null) {
                IAction acts[] = ContentTypeActions.getInstance().getActions(
                        doc);
                // Only an unambiguous single match is taken. For example, two applicable actions
                // leave action null, which makes runWithEvent open the chooser.
                if (acts != null && acts.length == 1) {
                    id = acts[0].getId();
                    action = ContentTypeActions.getInstance().getRealAction(id);
                }
            }
            return action;
        }

        public boolean isEnabled() {
            // Enabled exactly when the document had a content type at construction.
            // getDefaultAction relies on this to hand out no action for untyped documents.
            if (contentTypeId == null) {
                return false;
            }
            return true;
        }

        public IAction pickRunAction(Shell shell) {
            if (doc == null) {
                return null;
            }

            PickRunAction pickRun = new PickRunAction(shell, doc);
            // A JFace Dialog blocks on open by default, so the chosen id is ready on the next
            // line.
            pickRun.open();
            String id = pickRun.getDefaultId();
            if (id != null) {
                action = ContentTypeActions.getInstance().getRealAction(id);
            }
            // Returns the cached action. This stays null when the dialog was cancelled and nothing
            // had been resolved before.
            return action;
        }
    }

    /**
     * Returns null for a document without a content type, so the adapter lookup yields no IAction.
     */
    private IAction getDefaultAction(IDocumentContent doc) {
        IAction action = new DefaultAction(doc);
        if (!action.isEnabled()) {
            return null;
        }
        return action;
    }
}
