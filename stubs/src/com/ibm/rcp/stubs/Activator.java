/*
 * Part of the stand-in for the missing platform: registers the switcher service.
 */
package com.ibm.rcp.stubs;

import com.ibm.rcp.ui.launcher.SwitcherService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers a SwitcherService under its class name while the bundle is active.
 */
public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        context.registerService(SwitcherService.class.getName(), new SwitcherService(), null);
    }

    public void stop(BundleContext context) throws Exception {
        // the framework unregisters the service
    }
}
