/*
 * Drives the content actions view end to end through ContentActionsPart.show. Fixture.show opens
 * the view in a new workbench window and returns its SWT list; the tests then check the list's
 * entries, run actions by double-click, Enter and the context menu, and close the view with its
 * button. The fixture actions record their ids and selected elements in Fixture's static lists,
 * which a test clears before reading them. The last test registers a higher-ranked failing
 * switcher service and expects the opening job to end with an error.
 */
package com.ibm.rcp.content.actions;

import static com.ibm.rcp.content.actions.Fixture.content;
import static com.ibm.rcp.content.actions.Fixture.show;
import static com.ibm.rcp.content.actions.Fixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PartInitException;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * The content actions view, opened through ContentActionsPart.show and the switcher service.
 */
public class ContentActionsPartTest {

    @Test
    public void showMergesEntriesDifferingInCaseAndSorts() {
        // The two "smith" entries differ only in case, so one row is expected for them; "555-0100"
        // sorts ahead of "smith", giving two items with the first one selected.
        org.eclipse.swt.widgets.List list = show(Arrays.asList(content("test.none", "smith"),
                content("test.phone", "555-0100"), content("test.none", "SMITH")));
        assertArrayEquals(new String[] { "555-0100", "smith" }, list.getItems());
        assertEquals(0, list.getSelectionIndex());
        // Closing the shell disposes the view's window, so it does not stay open for the following
        // tests.
        list.getShell().close();
    }

    @Test
    public void doubleClickEnterMenuAndClose() {
        DocumentContentAdapter mail = content("test.mail", "ann@example.com");
        final org.eclipse.swt.widgets.List list = show(Arrays.asList(mail, content("test.none", "Smith")));
        list.setSelection(1);
        // The run records are static and shared, so runs from earlier tests must not be counted
        // here.
        Fixture.runIds.clear();
        Fixture.runElements.clear();
        // A default selection, as a double-click sends, runs one action for the selected entry;
        // the test waits for the run instead of checking at once.
        list.notifyListeners(SWT.DefaultSelection, new Event());
        waitFor(() -> Fixture.runIds.size() == 1);
        Event enter = new Event();
        // Character 13 is a carriage return, the Enter key; releasing it is expected to run the
        // same action a second time.
        enter.character = 13;
        list.notifyListeners(SWT.KeyUp, enter);
        waitFor(() -> Fixture.runIds.size() == 2);
        // Both the double-click and Enter ran test.mail.send, each with the mail content as the
        // first selected element.
        assertEquals(Arrays.asList("test.mail.send", "test.mail.send"), Fixture.runIds);
        assertEquals(Arrays.asList(mail, mail), Fixture.runElements);

        Menu menu = list.getMenu();
        // Show makes the menu fill its items as it would before popping up; Hide is sent once the
        // labels are read, as when the menu closes.
        menu.notifyListeners(SWT.Show, new Event());
        List labels = new ArrayList();
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            labels.add(items[i].getText());
        }
        menu.notifyListeners(SWT.Hide, new Event());
        assertTrue(labels.contains("Send Mail"), labels.toString());
        assertTrue(labels.contains("Set Default Action for Test mail"), labels.toString());
        // Call belongs to phone content, so it must not be offered for the selected mail entry.
        assertFalse(labels.contains("Call"), labels.toString());

        // The Close button is searched among the list's siblings and below; after the click the
        // test waits until the list is disposed.
        Fixture.click((Button) Fixture.find(list.getParent(), Button.class, "Close"));
        waitFor(() -> list.isDisposed());
    }

    @Test
    public void showReportsAViewThatCannotOpen() {
        Dictionary ranking = new Hashtable();
        // A ranking of 100 puts this service ahead of the stub activator's SwitcherService, which
        // is registered without a ranking and so ranks 0.
        ranking.put(Constants.SERVICE_RANKING, Integer.valueOf(100));
        ServiceRegistration failing = FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(
                SwitcherService.class.getName(), new SwitcherService() {
                    public SwitcherResult show(SwitcherParam param) throws PartInitException {
                        throw new PartInitException("cannot open"); //$NON-NLS-1$
                    }
                }, ranking);
        try {
            // show is expected to return at once and open the view in a job named "Showing
            // Actions", which is then looked up by that name among all jobs.
            ContentActionsPart.show(Arrays.asList(content("test.none", "Smith")));
            final Job[] jobs = Job.getJobManager().find(null);
            final Job showing = Arrays.stream(jobs).filter(j -> "Showing Actions".equals(j.getName()))
                    .findFirst().get();
            // A job's result stays null until it finishes, so this waits for the job to end; the
            // PartInitException is expected to come back as an ERROR status.
            waitFor(() -> showing.getResult() != null);
            assertEquals(IStatus.ERROR, showing.getResult().getSeverity());
        } finally {
            // Unregistering in finally keeps the failing service from outranking the stub one in
            // later tests.
            failing.unregister();
        }
    }
}
