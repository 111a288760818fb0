/*
 * Tests the registry's action for one selected content element. It runs a stored default, runs a
 * lone action without asking, and lets the Select Action dialog run a choice and store it. Content
 * with no usable action runs nothing. The Fixture lists runIds and runElements record each run and
 * are cleared before every test. Dialogs are worked by handlers passed to whenOpen before the
 * action runs.
 */
package com.ibm.rcp.content.actions.internal;

import static com.ibm.rcp.content.actions.Fixture.click;
import static com.ibm.rcp.content.actions.Fixture.content;
import static com.ibm.rcp.content.actions.Fixture.find;
import static com.ibm.rcp.content.actions.Fixture.runElements;
import static com.ibm.rcp.content.actions.Fixture.runIds;
import static com.ibm.rcp.content.actions.Fixture.waitFor;
import static com.ibm.rcp.content.actions.Fixture.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.content.actions.ContentActionsRegistry;
import com.ibm.rcp.content.actions.DocumentContentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Running the default action of content, the action adapted through ContentActionProvider.
 */
public class DefaultActionTest {

    @BeforeEach
    public void clear() {
        runIds.clear();
        runElements.clear();
        // Resetting the stored default keeps the id saved by the chooser test from deciding which
        // action later tests run.
        DefaultActionDelegate.setDefaultActionId("test.phone", "");
    }

    /**
     * Wraps the element in a one-element selection and asks the shared registry for the action it
     * maps to.
     */
    private static IAction defaultAction(Object content) {
        return ContentActionsRegistry.getDefault().getAction(new StructuredSelection(content));
    }

    @Test
    public void runsTheStoredDefaultElseTheOnlyAction() {
        DocumentContentAdapter phone = content("test.phone", "555-0100");
        DefaultActionDelegate.setDefaultActionId("test.phone", "test.phone.text");
        defaultAction(phone).run();
        // Waits for the first run to be recorded before the second starts, so runIds lists them in
        // run order.
        waitFor(() -> runIds.size() == 1);
        defaultAction(content("test.mail", "ann@example.com")).run();
        waitFor(() -> runIds.size() == 2);
        assertEquals(Arrays.asList("test.phone.text", "test.mail.send"), runIds);
        // The run receives the very element that was selected, not a copy.
        assertSame(phone, runElements.get(0));
    }

    @Test
    public void chooserRunsTheChosenActionAndStoresIt() {
        whenOpen("Select Action", shell -> {
            ((Button) find(shell, Button.class, "Call")).setSelection(false);
            click((Button) find(shell, Button.class, "Send Text"));
            click((Button) find(shell, Button.class, "Make this the default"));
            click((Button) find(shell, Button.class, IDialogConstants.OK_LABEL));
        });
        DocumentContentAdapter phone = content("test.phone", "555-0100");
        defaultAction(phone).run();
        waitFor(() -> runIds.size() == 1);
        assertEquals("test.phone.text", runIds.get(0));
        assertSame(phone, runElements.get(0));
        // Ticking the default box saved the choice for the test.phone type.
        assertEquals("test.phone.text", DefaultActionDelegate.getDefaultActionId("test.phone"));
    }

    @Test
    public void noActionDisablesOkAndADisabledActionOnlyInforms() {
        // Left untyped because it collects both a Boolean and a shell.
        final List seen = new ArrayList();
        whenOpen("Select Action", shell -> {
            seen.add(Boolean.valueOf(find(shell, Button.class, IDialogConstants.OK_LABEL).isEnabled()));
            click((Button) find(shell, Button.class, IDialogConstants.CANCEL_LABEL));
        });
        defaultAction(content("test.none", "Smith")).run();
        assertEquals(Arrays.asList(Boolean.FALSE), seen);

        // the only action of test.other is enabled for two elements only
        whenOpen("Information", shell -> {
            seen.add(shell);
            (shell).close();
        });
        defaultAction(content("test.other", "x")).run();
        // The second entry proves the Information dialog opened, and an empty runIds shows neither
        // content ran an action.
        assertEquals(2, seen.size());
        assertTrue(runIds.isEmpty());
    }
}
