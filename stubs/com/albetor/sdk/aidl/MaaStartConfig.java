/*
 * Stand-in for com.albetor.sdk.aidl.MaaStartConfig of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The start settings a client process hands to RemoteMaaService.
 */
package com.albetor.sdk.aidl;

public class MaaStartConfig {
}
