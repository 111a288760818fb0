/*
 * Finds the actions that the workbench popup menu extension point contributes for document
 * content, and looks them up by content type or by id. Contributions whose objectClass is
 * IDocumentContent are scanned once, lazily, into two maps. One maps a lowercased content type id
 * to its contributors; the other maps a lowercased action id to its wrapper action. A registry
 * listener drops both maps when a relevant popup menu contribution changes, then notifies
 * registered Runnables on a background job. Wrapper actions create the real plug-in action only
 * when first used, and per-document copies are primed with the document as their selection.
 */
package com.ibm.rcp.content.actions.internal;

import com.ibm.rcp.content.IContentType;
import com.ibm.rcp.content.IDocumentContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActionDescriptor;
import org.eclipse.ui.internal.ObjectActionContributor;
import org.eclipse.ui.internal.PluginAction;

/**
 * Determines appropriate actions given a document and its content type.
 * 
 * 
 */
public class ContentTypeActions {

    private static final String ORG_ECLIPSE_UI_POPUP_MENUS = "org.eclipse.ui.popupMenus";//$NON-NLS-1$

    private static final String ORG_ECLIPSE_UI = "org.eclipse.ui";//$NON-NLS-1$

    private static final String POPUP_MENUS = "popupMenus";//$NON-NLS-1$

    /**
     * Shared instance created by the first getInstance call. Creating it also registers the
     * registry listener.
     */
    private static ContentTypeActions instance = null;

    /**
     * Gets the singleton.
     * 
     * @return the singleton
     */
    public static ContentTypeActions getInstance() {
        if (instance == null) {
            instance = new ContentTypeActions();
        }
        return instance;
    }

    /**
     * Clears the caches only when a changed popup menu extension holds at least one element
     * declared for IDocumentContent; other registry changes leave them intact.
     */
    class MyRegistryListener implements IRegistryChangeListener {

        /**
         * @see org.eclipse.core.runtime.IRegistryChangeListener#registryChanged(org.eclipse.core.runtime.IRegistryChangeEvent)
         */
        public void registryChanged(IRegistryChangeEvent event) {
            IExtensionDelta[] extensionDeltas = event.getExtensionDeltas(
                    ORG_ECLIPSE_UI, POPUP_MENUS);
            if (extensionDeltas.length > 0) {
                boolean found = false;
                for (int i = 0; !found && i < extensionDeltas.length; i++) {
                    IExtension extension = extensionDeltas[i].getExtension();
                    // Extensions that are no longer valid are skipped, because their configuration
                    // elements cannot be read.
                    if (extension.isValid()) {
                        IConfigurationElement[] configurationElements = extension
                                .getConfigurationElements();
                        for (int j = 0; j < configurationElements.length; j++) {
                            if (isValidDocumentContentConfigElement(configurationElements[j])) {
                                found = true; // a relevant entry in
                                // "org.eclipse.ui.popupMenus"
                                // has changed
                                break;
                            }
                        }
                    }
                }
                // The caches are rebuilt lazily on the next lookup, and the listeners are told to
                // query again.
                if (found) {
                    reset();
                    notifyActionableContentListeners();
                }
            }
        }
    }

    /**
     * Keys are trimmed, lowercased content type ids. Both maps are null until first use and again
     * after a reset.
     */
    private Map /* String -> List<MyActionContributor> */contentActions = null;

    /**
     * Keys are trimmed, lowercased action ids. If two actions share an id, the one read last wins;
     * reading follows HashSet order, so which one wins is not fixed.
     */
    private Map /* String -> MyAction */idActions = null;

    /**
     * Returns the content actions, building them if needed.
     */
    private synchronized Map getContentActions() {
        // buildContentActions fills both maps at once. It is only called while these synchronized
        // getters hold this object's lock.
        if (contentActions == null) {
            buildContentActions();
        }
        return contentActions;
    }

    private synchronized Map getIdActions() {
        if (idActions == null) {
            buildContentActions();
        }
        return idActions;
    }

    private synchronized void reset() {
        idActions = null;
        contentActions = null;
    }

    /**
     * Creates the map of content types to ActionContributors.
     * <p>
     * So, for each ObjectContributor gather its target types and register its actions by ID.
     * 
     */
    private void buildContentActions() {
        // The contributions come from a set, so their iteration order is unspecified.
        IConfigurationElement[] objectContributions = getContributionsForAllPopupMenuExtPts();

        contentActions = new HashMap(objectContributions.length);
        idActions = new HashMap(objectContributions.length);
        for (int i = 0; i < objectContributions.length; i++) {
            IConfigurationElement element = objectContributions[i];
            // Invalid elements are skipped, as are elements not declared for IDocumentContent.
            if (!isValidDocumentContentConfigElement(element)) {
                continue;
            }

            MyActionContributor contributor = new MyActionContributor(element);
            // Types are learned by running the contributor's filters against a ContentTypeLister.
            // A contributor that tests no content.type is left out of both maps, including its
            // action ids.
            List types = contributor.getTypes();
            if (!types.isEmpty()) {
                MyAction[] actions = contributor.getActions();
                for (int j = 0; j < actions.length; j++) {
                    idActions.put(actions[j].getId().trim().toLowerCase(),
                            actions[j]);
                }

                Iterator itr = types.iterator();
                while (itr.hasNext()) {
                    String type = (String) itr.next();
                    // Type ids are normalized here the same way getTypeList normalizes lookups, so
                    // matching ignores case and surrounding spaces. For example, " A/B " and "a/b"
                    // share one list.
                    String lookupType = type.trim().toLowerCase();
                    List contribs = (List) contentActions.get(lookupType);
                    if (contribs == null) {
                        contribs = new ArrayList();
                        contentActions.put(lookupType, contribs);
                    }
                    // A contributor that names several types is added to the list of each of them.
                    contribs.add(contributor);
                }
            }
        }
    }

    /**
     * Given a type return the ActionContributions that are applicable for that type or content that
     * is of that type.
     * 
     * @param type
     *            String
     * @return List the contributors for this content type.
     */
    private List getTypeList(String type) {
        // A null or unmapped type yields an empty immutable list, never null.
        if (type == null) {
            return Collections.EMPTY_LIST;
        }
        String lookupType = type.trim().toLowerCase();
        List ret = (List) getContentActions().get(lookupType);
        if (ret == null) {
            return Collections.EMPTY_LIST;
        }
        return ret;
    }

    /**
     * Given an array of content types give me back an array of content types for which there are
     * actions.
     * 
     * @param onContentTypes
     *            the types to test.
     * @return the subset of the content types that have actions.
     */
    public IContentType[] getActionableContentTypes(IContentType[] onContentTypes) {
        List found = new ArrayList();
        for (int i = 0; i < onContentTypes.length; i++) {
            // A type counts as actionable when any contributor lists it; applicability to a
            // specific document is not checked here.
            int size = getTypeList(onContentTypes[i].getId()).size();
            if (size > 0) {
                found.add(onContentTypes[i]);
            }
        }
        return (IContentType[]) found.toArray(new IContentType[found.size()]);
    }

    /**
     * Gets the actions whose IDs contain the given string.
     * 
     * @param contributionId
     *            the string to test against, may be <code>null</code> to get all actions
     * @return the matching actions
     */
    public IAction[] getActions(String contributionId) {
        Collection actions = getIdActions().values();
        // A null argument returns every registered wrapper action.
        if (contributionId == null) {
            return (IAction[]) actions.toArray(new IAction[actions.size()]);
        }

        // Unlike the map keys, this match is case-sensitive and uses the id as declared. For
        // example, "open" matches "a.open.b" but not "a.Open.b".
        List found = new ArrayList();
        Iterator itr = actions.iterator();
        while (itr.hasNext()) {
            IAction next = (IAction) itr.next();
            String id = next.getId();
            // An action is kept only if its id contains the string; actions with a null id are
            // dropped.
            if (id != null && id.indexOf(contributionId) >= 0) {
                found.add(next);
            }
        }
        return (IAction[]) found.toArray(new IAction[found.size()]);
    }

    /**
     * With a null target, every action of every contributor for the type is returned as the shared
     * cached wrappers. With a target, only contributors applicable to it are used, and each action
     * is a fresh copy already given the target as its selection.
     */
    protected IAction[] getActions(String type, Object target) {
        List contribs = getTypeList(type);
        List found = new ArrayList();
        for (Iterator itr = contribs.iterator(); itr.hasNext();) {
            MyActionContributor ac = (MyActionContributor) itr.next();
            if (target == null) {
                found.addAll(Arrays.asList(ac.getActions()));
            } else {
                if (ac.isApplicableTo(target)) {
                    found.addAll(Arrays.asList(ac.getActions(target)));
                }
            }
        }
        return (IAction[]) found.toArray(new IAction[found.size()]);
    }

    /**
     * Given the content type, get the applicable actions. The returned array contains all the content
     * actions that will respond to the given document content.
     * 
     * @param content
     *            the document content
     * @return the list of applicable actions
     */
    public IAction[] getActions(IDocumentContent content) {
        // The content must have a non-null content type. The document itself is used as the
        // applicability target.
        return getActions(content.getContentType().getId(), content);
    }

    /**
     * Gets any actions applicable for the content type. Actually, returns any actions for content
     * items of the content type.
     * 
     * @return the actions applicable to the content type.
     */
    public IAction[] getActions(IContentType type) {
        return getActions(type.getId(), null);
    }

    /**
     * Determines if the document content items has any actions.
     * 
     * @param content
     *            the content item
     * @return <code>true</code> if it has actions, <code>false</code> otherwise
     */
    public boolean hasActions(IDocumentContent content) {
        // Returns at the first contributor applicable to the content, without building any
        // actions.
        List contribs = getTypeList(content.getContentType().getId());
        for (Iterator itr = contribs.iterator(); itr.hasNext();) {
            MyActionContributor ac = (MyActionContributor) itr.next();
            if (ac.isApplicableTo(content)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list of types for an action that was returned
     * by getActions(String type).
     * 
     * @param action an action that was returned by getActions(String type)
     * @return the string array of content types.
     */
    public String[] getContentTypes(IAction action) {
        // Only the wrapper actions made here carry contributor types; any other action gives null.
        if (action instanceof MyAction) {
            List types = ((MyAction)action).getContributor().getTypes();
            return (String[]) types.toArray(new String[types.size()]);
        }
        return null;
    }

    public IAction getRealAction(String id) {
        if (id == null) {
            return null;
        }
        // The id is trimmed and lowercased to match the map keys.
        MyAction action = (MyAction) getIdActions().get(
                id.trim().toLowerCase());
        if (action == null) {
            return null;
        }
        // Returns the underlying plug-in action rather than the wrapper. It is created on first
        // request and reused afterwards.
        return action.getRealAction();
    }

    /**
     * Delivers a one-element structured selection holding the document. The part-based
     * ISelectionListener callback is preferred. activePart and the selection provider stay null
     * when there is no active window, page or part. An action implementing neither interface is
     * left untouched.
     */
    protected static void applyDocument(IAction action, Object document) {
        ISelectionProvider selProvider = null;
        IWorkbenchPart activePart = null;
        IWorkbenchWindow window = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                activePart = page.getActivePart();
                if (activePart != null) {
                    selProvider = activePart.getSite().getSelectionProvider();
                }
            }
        }
        ISelection sel = new StructuredSelection(document);
        // MyAction implements both interfaces, so a MyAction always takes this branch.
        if (action instanceof ISelectionListener) {
            ((ISelectionListener) action).selectionChanged(activePart, sel);
        } else if (action instanceof ISelectionChangedListener) {
            SelectionChangedEvent event = new SelectionChangedEvent(
                    selProvider, sel);
            ((ISelectionChangedListener) action).selectionChanged(event);
        }
    }

    public ContentTypeActions() {
        // Registers for changes under the org.eclipse.ui namespace; the listener itself narrows
        // the check to popupMenus.
        Platform.getExtensionRegistry().addRegistryChangeListener(
                new MyRegistryListener(), ORG_ECLIPSE_UI);
    }

    /**
     * Wraps one popup menu contribution element and exposes its action children as MyAction
     * wrappers.
     */
    class MyActionContributor extends ObjectActionContributor {

        private String id;

        private IConfigurationElement actions[];

        private MyAction cache[];

        public MyActionContributor(IConfigurationElement element) {
            super(element);
            id = element.getAttribute("id"); //$NON-NLS-1$
            actions = element.getChildren("action"); //$NON-NLS-1$
        }

        /**
         * Exposes createActionDescriptor to MyAction, so that each wrapper can build its own real
         * action.
         */
        public ActionDescriptor getDescriptor(IConfigurationElement element) {
            return createActionDescriptor(element);
        }

        public String getId() {
            return id;
        }

        public MyAction[] getActions() {
            // The wrappers are built once and the same array is returned afterwards, so these are
            // the same instances stored in idActions.
            if (cache != null) {
                return cache;
            }
            cache = new MyAction[actions.length];
            for (int i = 0; i < actions.length; i++) {
                cache[i] = new MyAction(this, actions[i]);
            }
            return cache;
        }

        /**
         * Builds new wrappers on every call, so the document given to one caller does not change
         * the cached wrappers.
         */
        public MyAction[] getActions(Object document) {
            MyAction[] allActions = getActions();
            MyAction[] applied = new MyAction[allActions.length];
            for (int i = 0; i < allActions.length; i++) {
                applied[i] = allActions[i].applyDocument(document);
            }
            return applied;
        }

        /**
         * A fresh lister on each call collects the content.type values that the contributor's
         * filters test. The boolean result of isApplicableTo is not used.
         */
        public List getTypes() {
            ContentTypeLister lister = new ContentTypeLister();
            isApplicableTo(lister);
            return lister.getTypes();
        }
    }

    /**
     * Stands in for a contributed action. Its label, tooltip, id and description come from the
     * element's attributes, while running and selection calls are forwarded to the real plug-in
     * action.
     */
    class MyAction extends Action implements ISelectionListener,
            ISelectionChangedListener {

        private MyActionContributor ac;

        private PluginAction action;

        private IConfigurationElement elem;

        public MyAction(MyActionContributor ac, IConfigurationElement elem) {
            this.ac = ac;
            this.action = null;
            this.elem = elem;
            setText(elem.getAttribute("label")); //$NON-NLS-1$
            setToolTipText(elem.getAttribute("tooltip")); //$NON-NLS-1$
            setId(elem.getAttribute("id")); //$NON-NLS-1$
            setDescription(elem.getAttribute("description")); //$NON-NLS-1$
        }

        private PluginAction getAction() {
            if (action == null) {
                // The descriptor is created only when the action is first run, given a selection
                // or requested.
                ActionDescriptor descriptor = ac.getDescriptor(elem);
                action = descriptor.getAction();
            }
            return action;
        }

        public void run() {
            getAction().run();
        }

        public void runWithEvent(Event event) {
            getAction().runWithEvent(event);
        }

        public void selectionChanged(SelectionChangedEvent event) {
            getAction().selectionChanged(event);
        }

        public void selectionChanged(IWorkbenchPart part, ISelection selection) {
            getAction().selectionChanged(part, selection);
        }

        public PluginAction getRealAction() {
            return getAction();
        }

        public MyActionContributor getContributor() {
            return ac;
        }

        /**
         * A copy shares the contributor and element but builds its own real action, so the
         * selection given here stays with the copy.
         */
        public MyAction applyDocument(Object document) {
            MyAction a = new MyAction(ac, elem);
            ContentTypeActions.applyDocument(a, document);
            return a;
        }
    }

    /**
     * Placeholder document used only to gather content type ids. Its getters return null, and
     * every attribute test answers true while recording content.type values.
     */
    class ContentTypeLister implements IDocumentContent, IActionFilter {

        public IContentType getContentType() {
            return null;
        }

        public Properties getProperties() {
            return null;
        }

        public String getText() {
            return null;
        }

        private List types = new ArrayList(5);

        public boolean testAttribute(Object target, String name, String value) {
            if ("content.type".equals(name)) { //$NON-NLS-1$
                types.add(value);
            }
            return true;
        }

        public List getTypes() {
            return types;
        }
    }

    /**
     * Collects the valid top-level elements of every valid extension of the popup menus extension
     * point. The set removes duplicates.
     */
    private IConfigurationElement[] getContributionsForAllPopupMenuExtPts() {
        Set allContributions = new HashSet();
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        IExtensionPoint point = registry.getExtensionPoint(ORG_ECLIPSE_UI_POPUP_MENUS);

        IExtension[] extensions = point.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            if(extensions[i].isValid()) {
                IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
                for (int j = 0; j < configElements.length; j++) {
                    IConfigurationElement ce = configElements[j];
                    if (ce.isValid()) {
                        allContributions.add(ce);
                    }
                }
            }
        }
        return (IConfigurationElement[]) allContributions
                .toArray(new IConfigurationElement[allContributions.size()]);
    }

    private boolean isValidDocumentContentConfigElement(
            IConfigurationElement element) {
        if (!element.isValid()) {
            return false;
        }

        // Only contributions whose objectClass names IDocumentContent exactly are used;
        // declarations naming any other class do not match.
        String objectClass = element.getAttribute("objectClass");//$NON-NLS-1$
        if (!IDocumentContent.class.getName().equals(objectClass)) {
            return false;
        }

        return true;
    }

    /**
     * Guarded by its own monitor, separate from the lock used for the caches.
     */
    private List _acListeners = new ArrayList();

    /**
     * Adds the given listener to the list
     * 
     * @param listener
     *            the listener to add
     */
    public void addActionableContentListener(Runnable listener) {
        synchronized (_acListeners) {
            _acListeners.add(listener);
        }
    }

    /**
     * Removes the given listener from the list
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeActionableContentListener(Runnable listener) {
        synchronized (_acListeners) {
            _acListeners.remove(listener);
        }
    }

    /**
     * Notifies all registered listeners of the refresh.
     */
    public void notifyActionableContentListeners() {
        // run in background
        Job job = new Job("") { //$NON-NLS-1$

            // The listeners run on the job's thread while the list's lock is held, so adding or
            // removing a listener waits until every listener has run.
            protected IStatus run(IProgressMonitor monitor) {
                synchronized (_acListeners) {
                    Iterator itr = _acListeners.iterator();
                    while (itr.hasNext()) {
                        ((Runnable) itr.next()).run();
                    }
                }
                return Status.OK_STATUS;
            }
        };
        // A system job does not appear in the progress UI.
        job.setSystem(true);
        job.schedule();
    }
}
