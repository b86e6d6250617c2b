/* Stand-in for the Facebook SDK's HttpMethod (com.facebook), written from this app's callers:
   the verb of a GraphRequest (GET reads, POST publishes). */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
