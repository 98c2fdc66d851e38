/*
 * Receives either a text message or a NetworkError from a network operation.
 */
package app.network.retrofit;

public interface NetworkListener {
    void onMessage(String msg);

    void onError(NetworkError error);
}
