package com.ibm.rcp.content.actions;

import com.ibm.rcp.content.ContentTypeRegistry;
import com.ibm.rcp.content.IContentType;
import com.ibm.rcp.content.IDocumentContent;
import com.ibm.rcp.content.actions.internal.Activator;
import com.ibm.rcp.content.actions.internal.ContentTypeActions;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The content actions registry.
 */
public class ContentActionsRegistry {

    private static ContentActionsRegistry instance;

    /**
     * Obtain the default content actions registry.
     * 
     * @return a reference to the default content actions registry
     */
    public static ContentActionsRegistry getDefault() {
        if (instance == null) {
            instance = new ContentActionsRegistry();
        }
        return instance;
    }

    /**
     * Obtain the content types that have contributed actions.
     * 
     * @return an array of IContentType objects
     */
    public IContentType[] getActionableContentTypes() {
        String category = "Recognized Content";
        IContentType[] contentTypes = null;
        if (category == null) {
            contentTypes = ContentTypeRegistry.getDefault().getContentTypes();
        } else {
            contentTypes = ContentTypeRegistry.getDefault().getContentTypesForCategory(category);
        }

        return ContentTypeActions.getInstance().getActionableContentTypes(contentTypes);
    }

    /**
     * Find out if a specified content has any actions.
     * 
     * @param content
     *            the content to be tested
     * @return true if there are actions and false otherwise
     */
    public boolean hasActions(IDocumentContent content) {
        return ContentTypeActions.getInstance().hasActions(content);
    }

    /**
     * Get a list of actions based on the specified content
     * 
     * @param content
     *            the content to be used for filtering the list
     * @return an array of actions that match the filter
     */
    public IAction[] getActions(IDocumentContent content) {
        return ContentTypeActions.getInstance().getActions(content);
    }

    /**
     * Get the filtered list of actions based on the given <code>contentType</code>.
     * 
     * @param contentType
     *            The content type used for filtering.
     * @return an array of IAction objects
     */
    public IAction[] getFilteredActions(String contentType) {
        return ContentTypeActions.getInstance().getActions(contentType);
    }

    /**
     * Get a list of content type ID's for the given <code>action</code>.
     * 
     * @param action
     *            The action used to look up the content type IDs.
     * @return an array of content type ID's
     */
    public String[] getContentTypes(IAction action) {
        return ContentTypeActions.getInstance().getContentTypes(action);
    }

    /**
     * Add a listener for actionable content.
     * 
     * @param listener
     *            The listener that runs upon actionable content
     */
    public void addActionableContentListener(Runnable listener) {
        ContentTypeActions.getInstance().addActionableContentListener(listener);
    }

    /**
     * Remove a listener for actionable content.
     * 
     * @param listener
     *            The listener that runs upon actionable content
     */
    public void removeActionableContentListener(Runnable listener) {
        ContentTypeActions.getInstance().removeActionableContentListener(listener);
    }

    /**
     * Empty list gives null; one object is selected as itself. For several, the first object's
     * Collection adapter gathers all of them, including the first, so actions see one element;
     * without that adapter the list itself becomes the single element.
     */
    public IStructuredSelection getSelection(List list) {
        if (list.size() == 0) {
            return null;
        }
        if (list.size() == 1) {
            return new StructuredSelection(list.get(0));
        }

        Object adapter = Activator.getAdapterObject(list.get(0), Collection.class);
        if (adapter instanceof Collection) {
            ((Collection) adapter).addAll(list);
            return new StructuredSelection(adapter);
        } else {
            return new StructuredSelection(list);
        }
    }

    /**
     * Only the first element is asked for an action; null or empty selections give null.
     */
    public IAction getAction(IStructuredSelection selection) {
        if (selection != null && selection.size() > 0) {
            Object adapter = Activator.getAdapterObject(selection.getFirstElement(),
                    IAction.class);
            if (adapter instanceof IAction) {
                return (IAction) adapter;
            }
        }
        return null;
    }

}
