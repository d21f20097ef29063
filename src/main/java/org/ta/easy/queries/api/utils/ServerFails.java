package org.ta.easy.queries.api.utils;

/**
 * The failures that a server query reports to its listener.
 */
public enum ServerFails {
    SERVER_ERROR,
    HTTP_TIMEOUT,
    HTTP_OTHER
}
