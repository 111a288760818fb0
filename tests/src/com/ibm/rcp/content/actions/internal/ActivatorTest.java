/*
 * Tests the plug-in's life cycle: its switcher service is the one registered in OSGi, a default
 * action id kept in its preference store survives a stop and start of the bundle, and setting an
 * empty id clears the default.
 */
package com.ibm.rcp.content.actions.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.rcp.ui.launcher.SwitcherService;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The plug-in life cycle.
 */
public class ActivatorTest {

    @Test
    public void startStopPreferencesAndSwitcherService() throws Exception {
        Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
        assertEquals(Bundle.ACTIVE, bundle.getState());
        Activator plugin = Activator.getDefault();
        BundleContext context = bundle.getBundleContext();
        // The plug-in is expected to hand out the very service object that the stub bundle
        // registered.
        assertSame(context.getService(context.getServiceReference(SwitcherService.class.getName())),
                plugin.getSwitcherService());

        // keys ignore case and surrounding spaces of the type id
        DefaultActionDelegate.setDefaultActionId(" Test.Life ", "test.life.act"); //$NON-NLS-1$ //$NON-NLS-2$
        // The key is "defAct." followed by the trimmed, lower-cased type id, so " Test.Life "
        // gives defAct.test.life.
        assertEquals("test.life.act", plugin.getPreferenceStore().getString("defAct.test.life")); //$NON-NLS-1$ //$NON-NLS-2$

        bundle.stop();
        // Stopping clears the shared instance; starting makes a new one, which still reads the
        // stored default.
        assertNull(Activator.getDefault());
        bundle.start();
        assertNotSame(plugin, Activator.getDefault());
        assertEquals("test.life.act", DefaultActionDelegate.getDefaultActionId("test.life")); //$NON-NLS-1$ //$NON-NLS-2$
        assertNotNull(Activator.getDefault().getSwitcherService());
        // An empty id removes the default, so the getter then returns null.
        DefaultActionDelegate.setDefaultActionId("test.life", ""); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(DefaultActionDelegate.getDefaultActionId("test.life")); //$NON-NLS-1$
    }
}
