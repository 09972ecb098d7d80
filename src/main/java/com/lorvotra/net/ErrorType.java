package com.lorvotra.net;

/**
 * Classifies network failures carried by NetException.
 */
public enum ErrorType {
    NO_NET,
    CONNECT_TIME_OUT,
    SERVER_ERROR
}
