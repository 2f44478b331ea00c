package com.zalnomex.core;

/**
 * The server of the GIF service: "host:port", or a full base URL with its scheme.
 */
public interface ZalnomexCustomDomain {
    String getDomain();
}
