/*
 * Stand-in for com.networkbench.agent.impl.harvest.RequestMethodType of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The HTTP method of a request.
 */
package com.networkbench.agent.impl.harvest;

public enum RequestMethodType {
    OPTIONS,
    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    TRACE,
    CONNECT
}
