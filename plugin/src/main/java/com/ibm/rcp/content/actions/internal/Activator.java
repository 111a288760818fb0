package com.ibm.rcp.content.actions.internal;

import com.ibm.rcp.ui.launcher.SwitcherService;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.rcp.content.actions"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// Every instantiation overwrites the shared instance; the framework creates one activator
		// per bundle start, so getDefault returns the running plug-in until stop clears it.
		plugin = this;
	}
	
	private BundleContext context;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The context is kept before super.start so getSwitcherService can build its tracker from
		// it; before start it is null.
		this.context = context;
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		this.context = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Adapts the selected object to the given type.
	 * 
	 * @param selectedObject
	 *            the selection to adapt
	 * @param clazz
	 *            the type to use
	 * @return the adapted value
	 */
	public static Object getAdapterObject(Object selectedObject, Class clazz) {
		Object object = null;
		// Direct instances win, then the object's own getAdapter, and only if both give null is
		// the platform adapter manager asked.
		if (clazz.isInstance(selectedObject))
			object = selectedObject;
		else if (selectedObject instanceof IAdaptable)
			object = ((IAdaptable) selectedObject).getAdapter(clazz);
		if (object == null) {
			IAdapterManager manager = Platform.getAdapterManager();
			if (manager != null)
				object = manager.getAdapter(selectedObject, clazz);
		}
		return object;
	}
	
	private ServiceTracker switcherServiceTracker;
	
	public SwitcherService getSwitcherService() {
		if (switcherServiceTracker==null) {
			// The tracker is created lazily on first call and opened once; after stop the context
			// is null, so a first call after stop would build it from a null context.
			switcherServiceTracker = new ServiceTracker(context, SwitcherService.class.getName(), null);
			switcherServiceTracker.open();
		}
		if (switcherServiceTracker != null) {
			// Returns null when no SwitcherService is registered at that moment.
			return (SwitcherService) switcherServiceTracker.getService();
		}
		return null;
	}

}
