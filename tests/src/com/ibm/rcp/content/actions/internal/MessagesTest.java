/*
 * Checks that Messages.getString fills arguments into the pattern for a key, giving "Phone Number:
 * Call" from two arguments, and returns an unknown key wrapped in exclamation marks.
 */
package com.ibm.rcp.content.actions.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Texts come from internal/messages.properties.
 */
public class MessagesTest {

    @Test
    public void formatsArgumentsAndMarksMissingKeys() {
        assertEquals("Phone Number: Call", Messages.getString("ContentActionProvider.Click.Content.Action", //$NON-NLS-1$
                new String[] { "Phone Number", "Call" })); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("!No.Such.Key!", Messages.getString("No.Such.Key")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
