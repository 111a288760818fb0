package com.ibm.rcp.content.actions;

import static com.ibm.rcp.content.actions.Fixture.content;
import static com.ibm.rcp.content.actions.Fixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Job 7: the content actions view, opened through ContentActionsPart.show and the switcher service.
 */
public class ContentActionsPartTest {

    private IWorkbenchWindow window;

    private org.eclipse.swt.widgets.List list;

    private void show(List objects) {
        int windows = PlatformUI.getWorkbench().getWorkbenchWindowCount();
        ContentActionsPart.show(objects);
        waitFor(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount() > windows);
        IWorkbenchWindow[] all = PlatformUI.getWorkbench().getWorkbenchWindows();
        window = all[all.length - 1];
        IWorkbenchPart part = window.getPartService().getActivePart();
        assertTrue(part instanceof ContentActionsPart);
        list = (org.eclipse.swt.widgets.List) Fixture.find(window.getShell(),
                org.eclipse.swt.widgets.List.class, null);
        waitFor(() -> list.getItemCount() > 0);
    }

    @Test
    public void showMergesEntriesDifferingInCaseAndSorts() {
        show(Arrays.asList(content("test.none", "smith"), content("test.phone", "555-0100"),
                content("test.none", "SMITH")));
        assertArrayEquals(new String[] { "555-0100", "smith" }, list.getItems());
        assertEquals(0, list.getSelectionIndex());
        window.close();
    }

    @Test
    public void doubleClickEnterMenuAndClose() {
        DocumentContentAdapter mail = content("test.mail", "ann@example.com");
        show(new ArrayList(Arrays.asList(mail, content("test.none", "Smith"))));
        list.setSelection(1);
        Fixture.runIds.clear();
        list.notifyListeners(SWT.DefaultSelection, new Event());
        waitFor(() -> Fixture.runIds.size() == 1);
        Event enter = new Event();
        enter.character = 13;
        list.notifyListeners(SWT.KeyUp, enter);
        waitFor(() -> Fixture.runIds.size() == 2);
        assertEquals(Arrays.asList("test.mail.send", "test.mail.send"), Fixture.runIds);
        assertEquals(mail, Fixture.runElements.get(1));

        Menu menu = list.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        List labels = new ArrayList();
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            labels.add(items[i].getText());
        }
        menu.notifyListeners(SWT.Hide, new Event());
        assertTrue(labels.contains("Send Mail"), labels.toString());
        assertTrue(labels.contains("Set Default Action for Test mail"), labels.toString());
        assertTrue(!labels.contains("Call"), labels.toString());

        Fixture.click((Button) Fixture.find(list.getParent(), Button.class, "Close"));
        waitFor(() -> list.isDisposed());
    }
}
