package com.ibm.rcp.content.actions;

import com.ibm.rcp.content.IContentType;
import com.ibm.rcp.content.IDocumentContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The delegate of the fixture actions in fragment.xml, recording what it runs with, and the tests'
 * helpers.
 */
public class Fixture implements IActionDelegate {

    /** Ids of the actions run, in order. */
    public static final List runIds = new ArrayList();

    /** The first selected element of each run. */
    public static final List runElements = new ArrayList();

    private ISelection selection;

    public void run(IAction action) {
        runIds.add(action.getId());
        // The selection must be structured, or the cast throws.
        runElements.add(((IStructuredSelection) selection).getFirstElement());
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
    }

    /**
     * Content of the given type (id and name), with a DocumentContentAdapter around it.
     */
    public static DocumentContentAdapter content(final String typeId, final String text) {
        // Null properties and no selection filter.
        return new DocumentContentAdapter(doc(typeId, text, null), null);
    }

    public static IDocumentContent doc(final String typeId, final String text, final Properties properties) {
        return new IDocumentContent() {
            public IContentType getContentType() {
                return new IContentType() {
                    public String getId() {
                        return typeId;
                    }

                    public String getName() {
                        // The name comes from the id, e.g. "test.phone" gives "Test phone".
                        return typeId.replace("test.", "Test "); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                };
            }

            public Properties getProperties() {
                return properties;
            }

            public String getText() {
                return text;
            }
        };
    }

    /** Runs the event loop until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        Display display = Display.getCurrent();
        // The deadline is ten seconds from the call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out"); //$NON-NLS-1$
            }
            // With no display on this thread, or no pending event, the loop sleeps 10 ms instead
            // of spinning.
            if (display == null || !display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Once a shell with that title is open, hands it to the handler, in the UI thread. */
    public static void whenOpen(final String title, final Consumer<Shell> handler) {
        // Must be called on the UI thread, or there is no current display to schedule on.
        final Display display = Display.getCurrent();
        display.timerExec(50, new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                for (int i = 0; i < shells.length; i++) {
                    // Disposed shells are skipped, since their title cannot be read.
                    if (!shells[i].isDisposed() && title.equals(shells[i].getText())) {
                        handler.accept(shells[i]);
                        return;
                    }
                }
                // Polls every 50 ms and never stops if no shell with that title opens.
                display.timerExec(50, this);
            }
        });
    }

    /**
     * Shows the objects through ContentActionsPart.show, as a caller does, and returns the list of
     * the view that opens.
     */
    public static org.eclipse.swt.widgets.List show(List objects) {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // The count is taken before show, so the new window shows up as the count rising.
        final int windows = workbench.getWorkbenchWindowCount();
        ContentActionsPart.show(objects);
        waitFor(() -> workbench.getWorkbenchWindowCount() > windows);
        IWorkbenchWindow[] all = workbench.getWorkbenchWindows();
        // The newest window is taken to be the last one in the array.
        IWorkbenchWindow window = all[all.length - 1];
        if (!(window.getPartService().getActivePart() instanceof ContentActionsPart)) {
            throw new AssertionError("the view is not the active part"); //$NON-NLS-1$
        }
        final org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) find(window.getShell(),
                org.eclipse.swt.widgets.List.class, null);
        // Items arrive after the window opens, so the test waits for them.
        waitFor(() -> list.getItemCount() > 0);
        return list;
    }

    /** The first control below the composite of that type, and with that text unless null. */
    public static Control find(Composite parent, Class type, String text) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            // A non-null text works only for Button types, because the text is read through a
            // Button cast.
            if (type.isInstance(children[i])
                    && (text == null || text.equals(((Button) children[i]).getText()))) {
                return children[i];
            }
            // The search is depth-first, and the first match wins.
            if (children[i] instanceof Composite) {
                Control c = find((Composite) children[i], type, text);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Clicks the button as a user would: a check box or radio button is selected first. */
    public static void click(Button button) {
        // notifyListeners alone does not change the selection state, so check boxes and radio
        // buttons are selected first for listeners that read it.
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(true);
        }
        button.notifyListeners(SWT.Selection, new Event());
    }
}
