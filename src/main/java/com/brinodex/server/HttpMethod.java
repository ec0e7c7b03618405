/*
 * The two HTTP request methods a request can use.
 */
package com.brinodex.server;

public enum HttpMethod {
    GET,
    POST
}
