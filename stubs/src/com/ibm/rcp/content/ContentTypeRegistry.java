/*
 * Stand-in for the platform's content type registry, which is not available: it reads the content
 * types contributed to this bundle's extension point com.ibm.rcp.stubs.contentTypes.
 */
package com.ibm.rcp.content;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The content types contributed as <code>&lt;contentType id="" name="" category=""/&gt;</code>.
 */
public class ContentTypeRegistry {

    private static final String EXTENSION_POINT = "com.ibm.rcp.stubs.contentTypes"; //$NON-NLS-1$

    private static ContentTypeRegistry instance;

    public static ContentTypeRegistry getDefault() {
        if (instance == null) {
            instance = new ContentTypeRegistry();
        }
        return instance;
    }

    /**
     * @return every contributed content type
     */
    public IContentType[] getContentTypes() {
        return getContentTypesForCategory(null);
    }

    /**
     * @param category
     *            the category, or <code>null</code> for all
     * @return the contributed content types of that category
     */
    public IContentType[] getContentTypesForCategory(String category) {
        IConfigurationElement[] elements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor(EXTENSION_POINT);
        List found = new ArrayList();
        for (int i = 0; i < elements.length; i++) {
            if (category == null || category.equals(elements[i].getAttribute("category"))) { //$NON-NLS-1$
                found.add(new ContentType(elements[i].getAttribute("id"), //$NON-NLS-1$
                        elements[i].getAttribute("name"))); //$NON-NLS-1$
            }
        }
        return (IContentType[]) found.toArray(new IContentType[found.size()]);
    }

    private static class ContentType implements IContentType {

        private String id;

        private String name;

        ContentType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
