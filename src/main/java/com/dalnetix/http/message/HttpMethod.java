package com.dalnetix.http.message;

public enum HttpMethod {
    GET,
    POST
}
