/*
 * Tests the cascade in the view's context menu that sets the default action of a content type. The
 * cascade helper selects an entry and sends Show first to the context menu and then to the
 * cascade's submenu, so their items are built as before popping up; states renders each item with
 * an asterisk when it is checked. Choosing an unchecked item is expected to make it the default,
 * and choosing the checked one to clear it.
 */
package com.ibm.rcp.content.actions.internal;

import static com.ibm.rcp.content.actions.Fixture.content;
import static com.ibm.rcp.content.actions.Fixture.show;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

/**
 * The "Set Default Action for &lt;type&gt;" cascade in the context menu of content.
 */
public class DefaultActionDelegateTest {

    /** Shows the context menu of the entry, then the cascade, and returns the cascade's items. */
    private static MenuItem[] cascade(org.eclipse.swt.widgets.List list, int entry, String label) {
        // The entry is selected before Show, since the items offered depend on the selected entry.
        list.setSelection(entry);
        Menu menu = list.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            if (label.equals(items[i].getText())) {
                // Showing the submenu is what fills it with the type's actions.
                items[i].getMenu().notifyListeners(SWT.Show, new Event());
                return items[i].getMenu().getItems();
            }
        }
        throw new AssertionError(label + " is not in the menu"); //$NON-NLS-1$
    }

    private static List states(MenuItem[] items) {
        List states = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            // A checked item gets " *", so "Send Text *" means Send Text is the type's default.
            states.add(items[i].getText() + (items[i].getSelection() ? " *" : "")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return states;
    }

    @Test
    public void cascadeChecksTheDefaultAndSetsOrClearsIt() {
        // test.dup's default is test.dup, the id shared by its Dup One and Dup Two actions.
        DefaultActionDelegate.setDefaultActionId("test.phone", "test.phone.text");
        DefaultActionDelegate.setDefaultActionId("test.dup", "test.dup");
        org.eclipse.swt.widgets.List list = show(Arrays.asList(content("test.phone", "555-0100"),
                content("test.dup", "dup")));
        MenuItem[] items = cascade(list, 0, "Set Default Action for Test phone");
        assertEquals(Arrays.asList("Call", "Send Text *"), states(items));
        // Choosing the unchecked Call makes test.phone.call the default.
        items[0].notifyListeners(SWT.Selection, new Event());
        assertEquals("test.phone.call", DefaultActionDelegate.getDefaultActionId("test.phone"));

        items = cascade(list, 0, "Set Default Action for Test phone");
        assertEquals(Arrays.asList("Call *", "Send Text"), states(items));
        // Choosing the checked Call again clears the default.
        items[0].notifyListeners(SWT.Selection, new Event());
        assertNull(DefaultActionDelegate.getDefaultActionId("test.phone"));

        // the menu the delegate built for the last showing is released when the menu is rebuilt
        Menu built = ((MenuItem) items[0].getData()).getParent();
        // Each cascade item's data is an item of the menu the delegate built, whose parent is that
        // menu; a new Show of the context menu is expected to dispose it.
        list.getMenu().notifyListeners(SWT.Show, new Event());
        assertTrue(built.isDisposed());

        // only the first of the actions sharing the default's id is checked
        items = cascade(list, 1, "Set Default Action for Test dup");
        // Middle's id differs from the default's and it stays unchecked; Dup Two has the matching
        // id yet is unchecked too.
        assertEquals(Arrays.asList("Dup One *", "Middle", "Dup Two"), states(items));
        list.getShell().close();
    }

    @Test
    public void selectionWithoutContentDisablesTheCascade() {
        // An empty label and drop-down style, as the cascade action has.
        IAction action = new Action("", IAction.AS_DROP_DOWN_MENU) { //$NON-NLS-1$
        };
        // The selection holds a plain string, not content, so there is no type to set a default
        // for and the action must be disabled.
        new DefaultActionDelegate().selectionChanged(action, new StructuredSelection("text")); //$NON-NLS-1$
        assertFalse(action.isEnabled());
    }
}
