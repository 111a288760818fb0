/*
 * Tests ContentActionsRegistry on the fixture fragment's contributions: the actions found for
 * content of a type, the types that have actions, and filtering by action id or type id. A bundle
 * built in memory and installed at run time checks that actionable-content listeners run when a
 * contribution arrives and again when it leaves. The last test checks how a list of content
 * becomes a selection and which action the registered provider gives for it.
 */
package com.ibm.rcp.content.actions;

import static com.ibm.rcp.content.actions.Fixture.content;
import static com.ibm.rcp.content.actions.Fixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.content.IContentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Finding actions, telling listeners of contributions, selections and their action.
 */
public class ContentActionsRegistryTest {

    /**
     * The default registry is shared by all tests, so any listener a test adds has to be removed
     * before it ends.
     */
    private final ContentActionsRegistry registry = ContentActionsRegistry.getDefault();

    /**
     * Maps each action or content type to its id and sorts the ids, so the assertions do not
     * depend on the order the registry returns them in.
     */
    private static List ids(Object[] objects) {
        List ids = new ArrayList();
        for (int i = 0; i < objects.length; i++) {
            ids.add(objects[i] instanceof IAction ? ((IAction) objects[i]).getId()
                    : ((IContentType) objects[i]).getId());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void findsTheActionsContributedForContent() {
        DocumentContentAdapter phone = content("test.phone", "555-0100");
        IAction[] actions = registry.getActions(phone);
        // Phone content has two contributed actions, call and text.
        assertEquals(Arrays.asList("test.phone.call", "test.phone.text"), ids(actions));
        // Each getActions call is expected to build new action objects rather than hand back the
        // same ones.
        assertNotSame(actions[0], registry.getActions(phone)[0]);
        assertTrue(registry.hasActions(phone));
        // test.none has no contribution at all, so it is not actionable.
        assertFalse(registry.hasActions(content("test.none", "Smith")));
        assertEquals(Arrays.asList("test.mail", "test.phone"), ids(registry.getActionableContentTypes()));
        // Given an action id, getFilteredActions returns that action, and getContentTypes gives
        // the ids of the types its contribution applies to.
        assertArrayEquals(new String[] { "test.phone" },
                registry.getContentTypes(registry.getFilteredActions("test.phone.call")[0]));
        // Given a type id instead, the same method returns the actions of that type.
        assertEquals(Arrays.asList("test.phone.call", "test.phone.text"),
                ids(registry.getFilteredActions("test.phone")));
    }

    @Test
    public void listenersRunWhenAContributionComesAndGoes() throws Exception {
        // Synchronized so the listeners can add to the list from another thread while waitFor
        // reads it.
        final List runs = Collections.synchronizedList(new ArrayList());
        Runnable listener = () -> runs.add("kept");
        Runnable removed = () -> runs.add("removed");
        registry.addActionableContentListener(listener);
        registry.addActionableContentListener(removed);
        // Adding and then removing a listener checks that a removed one never runs: only "kept"
        // entries are expected.
        registry.removeActionableContentListener(removed);

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "test.dynamic;singleton:=true");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes, manifest);
        jar.putNextEntry(new JarEntry("plugin.xml"));
        // One contribution whose filter makes its single action apply to content of type
        // test.dynamic; the action class need not exist, as the test only counts the action and
        // never runs it.
        jar.write(("<plugin><extension point=\"org.eclipse.ui.popupMenus\"><objectContribution"
                + " id=\"test.dynamic\" objectClass=\"com.ibm.rcp.content.IDocumentContent\">"
                + "<filter name=\"content.type\" value=\"test.dynamic\"/><action id=\"test.dynamic.run\""
                + " label=\"Run\" class=\"test.Missing\"/></objectContribution></extension></plugin>")
                .getBytes(StandardCharsets.UTF_8));
        jar.close();
        // The bundle is installed from the in-memory JAR; the location string only identifies it.
        Bundle bundle = FrameworkUtil.getBundle(getClass()).getBundleContext()
                .installBundle("test.dynamic", new ByteArrayInputStream(bytes.toByteArray()));
        try {
            // Once started, its contribution is expected to reach the registry and run the kept
            // listener once.
            bundle.start();
            waitFor(() -> runs.size() == 1);
            assertEquals(1, registry.getFilteredActions("test.dynamic").length);
        } finally {
            // Uninstalling in finally removes the dynamic bundle even when an assertion fails, so
            // it cannot leak into other tests.
            bundle.uninstall();
        }
        // The contribution leaving runs the listener a second time, and the registry then has no
        // action for test.dynamic.
        waitFor(() -> runs.size() == 2);
        assertEquals(0, registry.getFilteredActions("test.dynamic").length);
        assertEquals(Arrays.asList("kept", "kept"), runs);
        // The shared registry would otherwise keep calling this listener in later tests.
        registry.removeActionableContentListener(listener);
    }

    @Test
    public void selectionOfContentAndItsAction() {
        DocumentContentAdapter phone = content("test.phone", "555-0100");
        DocumentContentAdapter mail = content("test.mail", "ann@example.com");
        // Two contents of different types are expected to merge into one selection element: a
        // collection of both, in the order given.
        IStructuredSelection merged = registry.getSelection(Arrays.asList(phone, mail));
        assertEquals(1, merged.size());
        assertEquals(Arrays.asList(phone, mail), new ArrayList((Collection) merged.getFirstElement()));
        // An empty list gives no selection at all rather than an empty one.
        assertNull(registry.getSelection(new ArrayList()));

        // the registered ContentActionProvider answers with an action named after the content type
        assertEquals("Test mail", registry.getAction(registry.getSelection(Arrays.asList(mail))).getText());
        // For the merged selection the action takes the first member's type: test.phone, named
        // "Test phone" by the fixture, which replaces "test." with "Test ".
        assertEquals("Test phone", registry.getAction(merged).getText());
        // A null selection gives no action.
        assertNull(registry.getAction(null));
    }
}
