/*
 * Part of the local stand-in for the app's servers (see BackendServer): one endpoint or one
 * gateway method.
 */
package com.ym.ecpark.stub.server;

/**
 * Answers one request. The returned value becomes the envelope's "data": a Gson JsonElement as it
 * is, any other object through Gson, null for no data; a {@link Reply} is sent as it is. Throw
 * {@link ApiException} to answer with an error code and message.
 */
public interface Handler {

    Object handle(Request request) throws ApiException;
}
