/*
 * A view that lists content objects, grouped by their text, and runs an action for the entry the
 * user picks. show schedules a UI job that opens this view through the switcher service and passes
 * the objects to setContent on the active part. setContent merges objects whose text matches
 * without regard to case into one ContentEntry, sorts the entries by text and makes them the
 * viewer input, which ContentProvider reads back from the shared entries list. A double click or a
 * released Enter calls openSelection, which gets an action from ContentActionsRegistry for the
 * entry's selection and runs it. The context menu is registered with a SelectionProvider that
 * turns the selected entry into that same selection.
 */
package com.ibm.rcp.content.actions;

import com.ibm.rcp.content.IDocumentContent;
import com.ibm.rcp.content.actions.internal.Activator;
import com.ibm.rcp.content.actions.internal.Messages;
import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

public class ContentActionsPart extends ViewPart {
    /**
     * The id of this view.
     */
    public static final String ID = "com.ibm.rcp.content.actions.ContentActionsPart"; //$NON-NLS-1$

    /**
     * Created in createPartControl; setFocus and setContent dereference it, so neither may run
     * before the part control exists.
     */
    private ListViewer viewer;
    /**
     * Shared state: setContent clears and refills it, ContentProvider returns its current
     * contents, and it is also the object passed to setInput.
     */
    private List entries = new ArrayList();

    private class LabelProvider implements ILabelProvider {
        public Image getImage(Object element) {
            return null;
        }

        public String getText(Object element) {
            // Elements other than ContentEntry get a null label, and no image is ever supplied.
            if (element instanceof ContentEntry) {
                return ((ContentEntry) element).getText();
            } else {
                return null;
            }
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }
    }

    private class ContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            // The input argument is ignored, so the viewer shows whatever entries holds at the
            // moment it asks.
            return entries.toArray();
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Refreshing here makes the viewer re-read entries after each setInput call from
            // setContent.
            ContentActionsPart.this.viewer.refresh();
        }
    }

    private void openSelection() {
        ISelection sel = viewer.getSelection();
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) sel;
            // Acts only on exactly one selected ContentEntry; ContentEntry.clicked then resolves
            // and runs the action.
            if (ssel.size() == 1) {
                Object obj = ssel.getFirstElement();
                if (obj instanceof ContentEntry) {
                    ((ContentEntry) obj).clicked();

                }
            }
        }
    }

    /**
     * Handed to the context menu instead of the viewer, so menu contributions see the objects
     * behind the chosen entry rather than the ContentEntry row itself.
     */
    private class SelectionProvider implements ISelectionProvider {

        private ISelectionProvider provider;

        public SelectionProvider(ISelectionProvider provider) {
            this.provider = provider;
        }

        public ISelection getSelection() {
            return transform(provider.getSelection());
        }

        /**
         * Only the first selected element is looked at; an empty selection or a non-entry element
         * is returned unchanged.
         */
        private ISelection transform(ISelection selection) {
            if (selection instanceof IStructuredSelection) {
                Object obj = ((IStructuredSelection) selection).getFirstElement();
                if (obj instanceof ContentEntry) {
                    return ((ContentEntry) obj).getSelection();
                }
            }
            return selection;
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        }

        public void addSelectionChangedListener(ISelectionChangedListener listener) {
        }

        public void setSelection(ISelection selection) {
        }

    }

    /**
     * Override this method to create a control that is placed above the list viewer
     * (creates an instructions label by default).
     * 
     * @param parent
     *            the parent composite
     * @return the control created
     */
    protected Control beforePartControl(Composite parent) {
        // SWT.WRAP together with FILL_HORIZONTAL lets the instruction text wrap to the width of
        // the view.
        Label labelInstructions = new Label(parent, SWT.WRAP);
        labelInstructions.setText(Messages.getString("ContentActionsPart.Instructions"));//$NON-NLS-1$
        labelInstructions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return labelInstructions;
    }

    /**
     * Override this method to create a control that is placed below the list viewer
     * (creates a close button by default).
     * 
     * @param parent
     *            the parent composite
     * @return the control created
     */
    protected Control afterPartControl(Composite parent) {
        Button buttonClose = new Button(parent, SWT.PUSH);
        buttonClose.setText(Messages.getString("ContentActionsPart.CloseButton"));//$NON-NLS-1$
        buttonClose.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Closes the shell that holds the button, which takes down the whole window
                // hosting the view, not only this part.
                buttonClose.getShell().close();
            }
        });
        // END alignment pushes the button to the right edge of the single grid column.
        GridData data = new GridData();
        data.horizontalAlignment = GridData.END;
        data.verticalAlignment = GridData.CENTER;
        buttonClose.setLayoutData(data);
        return buttonClose;
    }


    @Override
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // One column stacks the controls in creation order, so beforePartControl has to run before
        // the viewer is built and afterPartControl after it.
        composite.setLayout(new GridLayout(1, true));

        Control upper = beforePartControl(composite);

        viewer = new ListViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
                | SWT.FULL_SELECTION | SWT.FLAT);
        viewer.setLabelProvider(new LabelProvider());
        viewer.setContentProvider(new ContentProvider());
        viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        // Bind a listener for double clicks.
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                openSelection();
            } // end doubleClick
        });

        // Wraps the viewer so that registered menu contributions receive the resolved selection.
        ISelectionProvider selProv = new SelectionProvider(viewer);
        // Create menu.
        MenuManager menuManager = new MenuManager("#PopupMenu");
        Menu menu = menuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // The "additions" group gives contributed actions a place in the otherwise empty popup
        // menu.
        menuManager.add(new GroupMarker("additions"));
        getSite().registerContextMenu(menuManager, selProv);

        // Bind a listener for key presses.
        viewer.getControl().addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // Only arrows pressed with no modifier key are consumed here; keyReleased then
                // uses them to open the context menu.
                if (e.stateMask == 0) {
                    // consume the right and left arrow keys
                    if (e.keyCode == SWT.ARROW_RIGHT) {
                        e.doit = false;
                    } else if (e.keyCode == SWT.ARROW_LEFT) {
                        e.doit = false;
                    }
                }
            }

            public void keyReleased(KeyEvent e) {
                // A modifier held down, as in Ctrl+Enter, skips both the open and the menu
                // behaviour.
                if (e.stateMask == 0) {
                    // Releasing the Enter key opens the selection like a double click.
                    if (e.character == SWT.CR) {
                        openSelection();
                    } else if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
                        Control control = viewer.getControl();
                        if (control instanceof org.eclipse.swt.widgets.List) {
                            org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) control;
                            // The menu appears only when the list has items and one of them is
                            // selected, so contributions have something to act on.
                            if (list.getItemCount() > 0 && list.getSelectionCount() > 0) {
                                viewer.getControl().getMenu().setVisible(true);
                            }
                        }
                        e.doit = false;
                    }
                }
            }
        });

        Control lower = afterPartControl(composite);

        // The list background is copied to the surrounding controls; the null checks allow
        // overrides of beforePartControl or afterPartControl to return null.
        Color c = viewer.getControl().getBackground();
        composite.setBackground(c);
        if (lower != null) {
            lower.setBackground(c);
        }
        if (upper != null) {
            upper.setBackground(c);
        }

    }

    @Override
    public void setFocus() {
        Control c = viewer.getControl();
        if (c instanceof org.eclipse.swt.widgets.List) {
            org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) c;
            // Selects the first row when nothing is selected, so a keyboard user can press Enter
            // at once; an empty list is left alone.
            if (list.getItemCount() > 0 && list.getSelectionCount() == 0) {
                list.setSelection(0);
            }
        }

        c.setFocus();
    }

    /**
     * Example: objects with texts "apple", "Bar" and "APPLE" give the keys "apple" and "bar". The
     * "APPLE" object merges into the entry made for "apple", which keeps the text of the first
     * object seen. The case-sensitive sort then puts "Bar" before "apple", because upper case
     * sorts first. A null collection leaves the list empty.
     */
    public synchronized void setContent(Collection coll) {
        entries.clear();
        if (coll != null) {
            Map map = new HashMap();
            for (Iterator i = coll.iterator(); i.hasNext();) {
                Object obj = i.next();
                String text = getObjectText(obj);
                String key = text.toLowerCase();
                ContentEntry entry = (ContentEntry) map.get(key);
                if (entry != null) {
                    entry.merge(obj);
                } else {
                    entry = new ContentEntry(obj);
                    map.put(key, entry);
                }
            }

            // HashMap values come back in no set order, hence the explicit sort by entry text.
            ArrayList list = new ArrayList(map.values());

            Collections.sort(list, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    ContentEntry ce0 = (ContentEntry) arg0;
                    ContentEntry ce1 = (ContentEntry) arg1;
                    return ce0.getText().compareTo(ce1.getText());
                }
            });

            entries.addAll(list);
        }

        // On a closed view the entries are still rebuilt but not shown, and focus is not
        // requested.
        if (!viewer.getControl().isDisposed()) {
            viewer.setInput(entries);
            this.setFocus();
        }
    }

    /**
     * One list row: text comes from the first object and stays fixed, and objects gathers every
     * object merged under the same lower-cased key, so it is never empty.
     */
    private static class ContentEntry {

        public ContentEntry(Object obj) {
            text = getObjectText(obj);
            objects = new ArrayList();
            objects.add(obj);
        }

        String text;
        List objects;

        public String getText() {
            return text;
        }

        public void merge(Object object) {
            objects.add(object);
        }

        public IStructuredSelection getSelection() {
            // One object gives a selection of just that object; several may be wrapped in a
            // Collection adapted from the first object, as ContentActionsRegistry.getSelection
            // shows.
            return ContentActionsRegistry.getDefault().getSelection(objects);
        }

        public void clicked() {
            IStructuredSelection sel = getSelection();
            // The action comes from adapting the first element of the selection to IAction; when
            // no adapter exists the click does nothing.
            IAction action = ContentActionsRegistry.getDefault().getAction(sel);
            if (action != null) {
                action.run();
            }
        }

    }

    /**
     * Used both for the grouping key in setContent and for the row label, so labels and grouping
     * always agree.
     */
    private static String getObjectText(Object obj) {
        if (obj instanceof IDocumentContent) {
            return ((IDocumentContent) obj).getText();
        } else {
            return obj.toString();
        }
    }

    public static void show(final Collection objects) {
        // Scheduled as a job so the view is opened on the UI thread whatever thread calls show;
        // setSystem marks it as a system job, so it is not listed in the progress UI by default.
        UIJob job = new UIJob("Showing Actions") {

            public IStatus runInUIThread(IProgressMonitor monitor) {
                SwitcherParam param = new SwitcherParam(null);
                param.setPersonalityId("com.ibm.rcp.platform.internal.popupPersonality"); //$NON-NLS-1$
                param.setMode(3);
                param.setViewId(ID);
                param.setShowTitleBar(false);
                try {
                    SwitcherService service = Activator.getDefault().getSwitcherService();
                    if (service != null) {
                        // The objects are handed over only if the active part of the shown window
                        // is this view; otherwise they are dropped without notice.
                        IWorkbenchWindow window = service.show(param).getWindow();
                        if (window != null) {
                            IWorkbenchPart part = window.getPartService().getActivePart();
                            if (part instanceof ContentActionsPart) {
                                ContentActionsPart actionsPart = (ContentActionsPart) part;
                                actionsPart.setContent(objects);
                            }
                        }
                    }
                } catch (PartInitException e) {
                    // An open failure becomes the job's result status instead of propagating.
                    return e.getStatus();
                }

                return Status.OK_STATUS;
            }

        };
        job.setSystem(true);
        job.schedule();
    }
}
