/*
 * Opens OkHttp WebSockets, sending a non-null client's requests through a proxy client derived
 * from it.
 */
package com.albetor.sdk.instrumentation;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class OkHttp350Instrumentation {
    public OkHttp350Instrumentation() {
    }

    public static WebSocket newWebSocket(OkHttpClient clientWrapped, Request request, WebSocketListener webSocketListener) {
        Log.i("MAA", "newWebSocket invoke");
       
            // A non-null client is replaced by the client field of what
            // OkHttp3Instrumentation.createProxyClient builds from it, with null as the second
            // argument; otherwise clientWrapped is used as given.
            if(clientWrapped != null){
                Log.i("MAA", "WebSocket request bypass");
            return OkHttp3Instrumentation.createProxyClient(clientWrapped, null).client.newWebSocket(request, webSocketListener);
        }
            return clientWrapped.newWebSocket(request, webSocketListener);

    }
}
