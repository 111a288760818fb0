/*
 * Looks up localized strings in the messages resource bundle, loaded once when the class
 * initializes, and can fill placeholders through MessageFormat.
 */
package com.ibm.rcp.content.actions.internal;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.rcp.content.actions.internal.messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Messages() {
    }
    
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back as "!key!", so an absent string shows up in the UI instead
            // of throwing.
            return '!' + key + '!';
        }
    }
    
    public static String getString(String key, Object[] objects) {
        String message = key;
        try {
           message = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
         // fall back to the key itself
        }
        // A missing key falls back to the key itself, which is still formatted; the arguments fill
        // {0}-style placeholders.
        if (message != null && objects != null) {
            message = MessageFormat.format(message, objects);
        }
        return message;
    }
}
