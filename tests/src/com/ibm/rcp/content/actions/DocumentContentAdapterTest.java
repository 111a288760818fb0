/*
 * Tests DocumentContentAdapter as the action filter that the contributions' filter elements are
 * checked against. The checks cover the type and text attributes, properties of the wrapped
 * content, and filters given by the wrapped document or by the selection. It also checks the
 * collection adapter that merges several adapters and answers filters for all of them.
 */
package com.ibm.rcp.content.actions;

import static com.ibm.rcp.content.actions.Fixture.content;
import static com.ibm.rcp.content.actions.Fixture.doc;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.content.IContentType;
import com.ibm.rcp.content.IDocumentContent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import org.eclipse.ui.IActionFilter;
import org.junit.jupiter.api.Test;

/**
 * DocumentContentAdapter as the IActionFilter of the contributions' filters.
 */
public class DocumentContentAdapterTest {

    @Test
    public void typeAndTextMatchIgnoringCaseAndFailWhenEmpty() {
        DocumentContentAdapter phone = content("test.phone", "Ann");
        // Type ids match regardless of case, so TEST.PHONE matches test.phone; text matches the
        // same way, "ann" against "Ann".
        assertTrue(phone.testAttribute(phone, "content.type", "TEST.PHONE"));
        assertFalse(phone.testAttribute(phone, "content.type", "test.mail"));
        assertTrue(phone.testAttribute(phone, "content.text", "ann"));
        DocumentContentAdapter empty = content("", "");
        // With an empty type and text even an equal empty value does not match.
        assertFalse(empty.testAttribute(empty, "content.type", ""));
        assertFalse(empty.testAttribute(empty, "content.text", ""));
    }

    @Test
    public void propertyFilterMatchesOnlyASetProperty() {
        Properties properties = new Properties();
        properties.setProperty("urgent", "yes");
        DocumentContentAdapter set = new DocumentContentAdapter(doc("test.mail", "a", properties), null);
        // An attribute named after a set property matches whatever the value; a property that is
        // not set does not.
        assertTrue(set.testAttribute(set, "urgent", "no matter"));
        assertFalse(set.testAttribute(set, "late", "no matter"));
        // Fixture.content passes null properties, so no property name can match.
        DocumentContentAdapter none = content("test.mail", "a");
        assertFalse(none.testAttribute(none, "urgent", "no matter"));
    }

    @Test
    public void asksTheWrappedDocumentTheSelectionAndTheMergedMembers() {
        // The wrapped document is an action filter itself and answers only for from.document.
        class FilteringDocument implements IDocumentContent, IActionFilter {
            public IContentType getContentType() {
                return null;
            }

            public Properties getProperties() {
                return null;
            }

            public String getText() {
                return null;
            }

            public boolean testAttribute(Object target, String name, String value) {
                return "from.document".equals(name);
            }
        }
        // The adapter's second argument filters for the selection and answers only for
        // from.selection.
        IActionFilter selection = (target, name, value) -> "from.selection".equals(name);
        DocumentContentAdapter adapter = new DocumentContentAdapter(new FilteringDocument(), selection);
        assertTrue(adapter.testAttribute(adapter, "from.document", "x"));
        assertTrue(adapter.testAttribute(adapter, "from.selection", "x"));
        // A name that neither filter answers, and that is not a type, text or property, fails.
        assertFalse(adapter.testAttribute(adapter, "from.elsewhere", "x"));

        DocumentContentAdapter phone = content("test.phone", "555-0100");
        // getAdapter(Collection.class) is expected to give an empty collection that adapters are
        // added to and that is itself an action filter.
        Collection merged = (Collection) phone.getAdapter(Collection.class);
        merged.addAll(Arrays.asList(phone, content("test.mail", "ann@example.com")));
        // The collection matches test.mail because its mail member does, even though its first
        // member is phone content.
        assertTrue(((IActionFilter) merged).testAttribute(merged, "content.type", "test.mail"));
    }
}
