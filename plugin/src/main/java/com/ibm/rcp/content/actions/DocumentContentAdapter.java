/*
 * Wraps an IDocumentContent together with a related selection object. Text, type and property
 * queries go to the wrapped document, and adapter requests go to the selection. When asked for a
 * Collection adapter it creates a new empty DocumentContentCollection bound to this wrapper;
 * ContentActionsRegistry.getSelection fills that collection with grouped objects. The collection
 * reports the wrapper's text, type and properties and passes filter tests and adapter lookups on
 * to its members. testAttribute first checks the target's own text, type or property through
 * testAttribute2, then lets the original document and the selection filter a wrapper target.
 */
package com.ibm.rcp.content.actions;

import com.ibm.rcp.content.IContentType;
import com.ibm.rcp.content.IDocumentContent;
import com.ibm.rcp.content.actions.internal.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;

public class DocumentContentAdapter implements IDocumentContent, IActionFilter, IAdaptable {

    private IDocumentContent doc;
    private Object sel;

    /**
     * Attribute name that testAttribute2 matches against the document text.
     */
    private final static String FILTER_TEXT = "content.text";

    public DocumentContentAdapter(IDocumentContent doc, Object sel) {
        this.doc = doc;
        this.sel = sel;
    }

    public IContentType getContentType() {
        return getOriginal().getContentType();
    }

    public Properties getProperties() {
        return getOriginal().getProperties();
    }

    public String getText() {
        return getOriginal().getText();
    }

    protected IDocumentContent getOriginal() {
        return doc;
    }

    protected Object getSelection() {
        return sel;
    }

    public boolean testAttribute(Object target, String name, String value) {
        // Tests the target, not this object, so one instance can filter any wrapper passed in.
        if (target instanceof IDocumentContent) {
            if (testAttribute2(target, name, value)) {
                return true;
            }
        }

        if (target instanceof DocumentContentAdapter) {
            DocumentContentAdapter adapter = (DocumentContentAdapter) target;
            IDocumentContent orig = adapter.getOriginal();
            // The wrapper itself, not the original, is passed on as the target, so each filter
            // sees the same object the menu was evaluated for.
            if (orig instanceof IActionFilter && ((IActionFilter) orig).testAttribute(target, name, value)) {
                return true;
            }
            Object selection = adapter.getSelection();
            if (selection instanceof IActionFilter && ((IActionFilter) selection).testAttribute(target, name, value)) {
                return true;
            }
        }

        return false;
    }

    public Object getAdapter(Class adapter) {
        // Each request for a Collection returns a fresh, empty collection; with a null selection,
        // any other adapter type yields null.
        if (adapter.equals(Collection.class)) {
            return new DocumentContentCollection(this);
        } else {
            Object sel = getSelection();
            if (sel != null) {
                return Activator.getAdapterObject(sel, adapter);
            }
        }
        return null;
    }

    class DocumentContentCollection implements Collection, IDocumentContent, IActionFilter,
            IAdaptable {

        private List list = new ArrayList();
        private IDocumentContent content;

        /**
         * The argument only supplies text, type and properties; it is not added to the list, so
         * the collection starts empty.
         */
        public DocumentContentCollection(IDocumentContent object) {
            content = object;
        }

        public boolean add(Object o) {
            return list.add(o);
        }

        public boolean addAll(Collection c) {
            return list.addAll(c);
        }

        public void clear() {
            list.clear();
        }

        public boolean contains(Object o) {
            return list.contains(o);
        }

        public boolean containsAll(Collection c) {
            return list.containsAll(c);
        }

        public boolean remove(Object o) {
            return list.remove(o);
        }

        public boolean removeAll(Collection c) {
            return list.removeAll(c);
        }

        public boolean retainAll(Collection c) {
            return list.retainAll(c);
        }

        public boolean isEmpty() {
            return list.isEmpty();
        }

        public Iterator iterator() {
            return list.iterator();
        }

        public int size() {
            return list.size();
        }

        public Object[] toArray() {
            return list.toArray();
        }

        public Object[] toArray(Object[] a) {
            return list.toArray(a);
        }

        /**
         * Returns null for an empty collection instead of throwing.
         */
        public Object getFirstElement() {
            if(list.size() == 0) {
                return null;
            } else {
                return list.get(0);
            }
        }

        public List toList() {
            // Returns a copy, so changes to the result leave the collection untouched.
            return new ArrayList(list);
        }

        public IContentType getContentType() {
            return content.getContentType();
        }

        public Properties getProperties() {
            return content.getProperties();
        }

        public String getText() {
            return content.getText();
        }

        public boolean testAttribute(Object target, String name, String value) {
            // The passed target is ignored and each member is tested as its own target; the first
            // member that matches makes the whole collection match.
            for (Iterator i = list.iterator(); i.hasNext();) {
                Object obj = i.next();
                if (obj instanceof IActionFilter) {
                    if (((IActionFilter) obj).testAttribute(obj, name, value)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public Object getAdapter(Class adapter) {
            // The first non-null adapter in list order wins; members that are not IAdaptable are
            // skipped.
            for (Iterator i = list.iterator(); i.hasNext();) {
                Object obj = i.next();
                if (obj instanceof IAdaptable) {
                    Object result = ((IAdaptable) obj).getAdapter(adapter);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        }

    }

    /**
     * "content.text" and "content.type" compare case-insensitively with the value and fail when
     * empty. Any other name only checks that the property is set, ignoring the value; with no
     * properties at all it does not match.
     */
    public static boolean testAttribute2(Object target, String name, String value) {
        if (target instanceof IDocumentContent) {
            IDocumentContent adapter = (IDocumentContent) target;
            Properties pro = adapter.getProperties();
            String val = null;

            if (name.equals(FILTER_TEXT)) {
                val = adapter.getText();
            } else if (name.equals("content.type")) { //$NON-NLS-1$
                IContentType type = adapter.getContentType();
                // A content type of null leaves val null, so the check below fails.
                if (type != null) {
                    val = type.getId();
                }
            } else {
                if (pro == null) {
                    return false;
                }
                val = pro.getProperty(name);
                if (val == null || val.length() == 0) {
                    return false;
                }
                return true;
            }

            // Example: text "Hello" with the value "HELLO" matches, while an empty text fails
            // whatever the value.
            if (val != null && val.length() != 0) {
                return val.equalsIgnoreCase(value);
            }
        }
        return false;
    }
}
