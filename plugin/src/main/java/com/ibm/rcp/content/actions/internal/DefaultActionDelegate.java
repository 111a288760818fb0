/*
 * Builds a drop-down of check items that lets the user pick, for each content type, which action
 * is its default, and keeps that choice in the plugin preference store. selectionChanged pulls the
 * document out of the selection, enables or disables the action and registers this object as its
 * menu creator. getMenu then makes a fresh Menu whose listener rebuilds its items from
 * ContentTypeActions every time it opens. Clicking an item toggles the stored default through
 * setDefaultActionId, and getDefaultActionId reads it back; both key it by the defAct. prefix plus
 * the trimmed, lower-cased content type id.
 */
package com.ibm.rcp.content.actions.internal;

import com.ibm.rcp.content.IDocumentContent;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Content Action delegate, which acts as the parent of a context menu for default action
 * selection.
 */
public class DefaultActionDelegate extends ActionDelegate implements IMenuCreator {

    /**
     * Last document found by selectionChanged; the menu listener reads it only when the menu
     * opens, so the items follow the latest selection, and null leaves the menu empty.
     */
    private IDocumentContent document;
    /**
     * The single menu this creator owns; each getMenu call disposes the previous one before making
     * another.
     */
    private Menu menu;
    private static final String DEFAULT_PREF_PREPEND = "defAct."; //$NON-NLS-1$

    public DefaultActionDelegate() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuCreator#dispose()
     */
    public void dispose() {
        // The null check lets getMenu call dispose before any menu exists, and clearing the field
        // keeps a later call from disposing the same widget twice.
        if (menu != null) {
            menu.dispose();
            menu = null;
        }
    }

    private void addMenuListener(Menu menu) {
        menu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                Menu parent = (Menu) e.widget;
                // Items are rebuilt on every show, so the old ones are disposed first; without
                // this each opening would append another copy of the list.
                MenuItem items[] = parent.getItems();
                for (int i = 0; i < items.length; i++) {
                    items[i].dispose();
                }

                if (document == null) {
                    return;
                }
                final String contentTypeId = document.getContentType().getId();
                // Read once per show, only to decide which item starts checked.
                final String defaultAction = getDefaultActionId(contentTypeId);
                IAction actions[] = ContentTypeActions.getInstance().getActions(document);
                boolean itemsAdded = false;
                boolean defaultAssigned = false;
                for (int i = 0; i < actions.length; i++) {
                    IAction action = actions[i];
                    final String id = action.getId();
                    final String text = action.getText();
                    // Actions lacking an id or a label get no item, since the id is the stored
                    // value and the text is the label.
                    if (text != null && id != null) {
                        final MenuItem item = new MenuItem(parent, SWT.CHECK);
                        itemsAdded = true;
                        item.setText(text);
                        // Only the first action whose id matches, ignoring case, is checked; any
                        // later action with the same id stays unchecked.
                        if (defaultAssigned == false && defaultAction != null
                            && id.equalsIgnoreCase(defaultAction)) {
                            defaultAssigned = true;
                            item.setSelection(true);
                        }
                        else {
                            item.setSelection(false);
                        }
                        item.setEnabled(true);

                        item.addSelectionListener(new SelectionListener() {

                            public void widgetDefaultSelected(SelectionEvent e) {
                                item.setSelection(false);
                            }

                            public void widgetSelected(SelectionEvent e) {
                                // selecting the current default clears it, otherwise it becomes the default
                                String state = getDefaultActionId(contentTypeId);
                                // The default is read again at click time rather than taken from
                                // defaultAction, because it may have changed since the menu
                                // opened. For example, with "a.b" stored, clicking the item with
                                // id "A.B" stores "", which getDefaultActionId turns back into
                                // null.
                                if (state != null && state.equalsIgnoreCase(id)) {
                                    setDefaultActionId(contentTypeId, ""); //$NON-NLS-1$
                                }
                                else {
                                    setDefaultActionId(contentTypeId, id);
                                }
                            }
                        });
                    }
                }
                // Shown when the document has no action with both an id and text, so the menu is
                // not blank when a document is selected.
                if (itemsAdded == false) {
                    new MenuItem(parent, SWT.NONE).setText(Messages
                        .getString("DefaultActionDelegate.No.Action.Available")); //$NON-NLS-1$
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    public Menu getMenu(Control parent) {
        // Replaces any earlier menu, so only one is alive at a time.
        dispose();
        menu = new Menu(parent);
        addMenuListener(menu);
        return menu;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public Menu getMenu(Menu parent) {
        dispose();
        menu = new Menu(parent);
        addMenuListener(menu);
        return menu;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.actions.ActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     * org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Kept for the menu listener, which uses it the next time the menu opens.
        document = getDocContent(selection);
        boolean disableAction = true;
        // The action is enabled only for a non-empty selection holding a document; its label then
        // names the content type, or a generic word when the type has no name.
        if (document != null && selection.isEmpty() == false) {
            disableAction = false;
            String contentTypeName = document.getContentType().getName();
            if (contentTypeName == null) {
                contentTypeName = Messages.getString("DefaultActionDelegate.Type"); //$NON-NLS-1$
            }
            action.setText(Messages.getString("DefaultActionDelegate.Set.Default.Action", //$NON-NLS-1$
                new String[] { contentTypeName }));
        }
        // Registered on every selection change, whether or not the action ends up enabled.
        action.setMenuCreator(this);
        if (disableAction) {
            action.setEnabled(false);
        }
        else {
            action.setEnabled(true);
        }
    }

    private IDocumentContent getDocContent(ISelection selection) {
        // A selection that is itself a document is used directly; otherwise only the first element
        // of a structured selection is checked, so a multi-selection acts on its first item.
        if (selection instanceof IDocumentContent) {
            return (IDocumentContent) selection;
        }
        else if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Object element = ss.getFirstElement();
            if (element instanceof IDocumentContent) {
                return (IDocumentContent) element;
            }
        }
        return null;
    }

    protected static String getDefaultActionId(String contentTypeId) {
        // The id is normalized, so the content type ids "Foo " and "foo" share the key
        // "defAct.foo".
        String prefId = DEFAULT_PREF_PREPEND + contentTypeId.trim().toLowerCase();
        IPreferenceStore dataStore = Activator.getDefault().getPreferenceStore();
        String defaultActionId = dataStore.getString(prefId);
        // An empty string means no default: the store returns "" for an unset key, and clearing a
        // default stores "".
        if (defaultActionId != null && defaultActionId.length() == 0) {
            defaultActionId = null;
        }
        return defaultActionId;
    }

    protected static void setDefaultActionId(String contentTypeId, String actionId) {
        String prefId = DEFAULT_PREF_PREPEND + contentTypeId.trim().toLowerCase();
        IPreferenceStore dataStore = Activator.getDefault().getPreferenceStore();
        // Storing an empty string clears the default as far as getDefaultActionId is concerned.
        dataStore.setValue(prefId, actionId);
    }
}
