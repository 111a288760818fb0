/*
 * An example caller of the content actions plug-in: it shows the content given on the command line.
 */
package com.ibm.rcp.content.actions.example;

import com.ibm.rcp.content.ContentTypeRegistry;
import com.ibm.rcp.content.IContentType;
import com.ibm.rcp.content.IDocumentContent;
import com.ibm.rcp.content.actions.ContentActionsPart;
import com.ibm.rcp.content.actions.DocumentContentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

/**
 * Turns each program argument <code>type:text</code>, the type a content type id, into content of
 * that type and shows it in the content actions view.
 */
public class ExampleStartup implements IStartup {

    /**
     * Arguments are read once at startup; content given later is not picked up here.
     */
    public void earlyStartup() {
        IContentType[] types = ContentTypeRegistry.getDefault().getContentTypes();
        String[] args = Platform.getApplicationArgs();
        List objects = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            // Only the first colon splits, so "x:y:z" gives type "x" and text "y:z". The check
            // colon > 0 skips arguments with no colon or an empty type.
            int colon = args[i].indexOf(':');
            // One object is added for each content type whose id matches, not just the first.
            for (int j = 0; colon > 0 && j < types.length; j++) {
                if (types[j].getId().equals(args[i].substring(0, colon))) {
                    // The selection is null, so the adapter's getAdapter gives null for every type
                    // except Collection.
                    objects.add(new DocumentContentAdapter(
                            new Content(types[j], args[i].substring(colon + 1)), null));
                }
            }
        }
        // Nothing is shown when no argument matched a content type.
        if (!objects.isEmpty()) {
            ContentActionsPart.show(objects);
        }
    }

    private static class Content implements IDocumentContent {

        private IContentType type;

        private String text;

        Content(IContentType type, String text) {
            this.type = type;
            this.text = text;
        }

        public IContentType getContentType() {
            return type;
        }

        /**
         * A new empty Properties each call, so attribute tests on other property names never match
         * this content.
         */
        public Properties getProperties() {
            return new Properties();
        }

        public String getText() {
            return text;
        }
    }
}
