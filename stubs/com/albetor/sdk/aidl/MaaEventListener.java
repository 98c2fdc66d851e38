/*
 * Stand-in for com.albetor.sdk.aidl.MaaEventListener of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * A client process's listener for the proxy's events.
 */
package com.albetor.sdk.aidl;

public interface MaaEventListener {
}
