package com.valsafen.android.api.contentprotection;

/**
 * HTTP methods of a content-protection request; toString gives the upper-case name.
 */
public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    OPTIONS,
    PATCH
}
