/*
 * Stand-in for the platform's document content interface, which is not available: only the members
 * that the content actions plug-in calls.
 */
package com.ibm.rcp.content;

import java.util.Properties;

/**
 * A piece of document content: its text, its content type and its properties.
 */
public interface IDocumentContent {

    IContentType getContentType();

    Properties getProperties();

    String getText();
}
