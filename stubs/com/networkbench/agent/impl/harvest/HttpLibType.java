/*
 * Stand-in for com.networkbench.agent.impl.harvest.HttpLibType of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The HTTP library a request went through.
 */
package com.networkbench.agent.impl.harvest;

public enum HttpLibType {
    URLConnection,
    HttpClient
}
