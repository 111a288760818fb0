/*
 * Stand-in for the platform's content type interface, which is not available: only the members that
 * the content actions plug-in calls.
 */
package com.ibm.rcp.content;

/**
 * A type of document content, such as a phone number.
 */
public interface IContentType {

    String getId();

    String getName();
}
