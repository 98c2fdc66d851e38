/*
 * Stand-in for com.albetor.sdk.aidl.MaaServiceAidl of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The binder interface of RemoteMaaService. MaaServiceStub is the service side; as a plain Binder it serves callers in its own process only.
 */
package com.albetor.sdk.aidl;

import android.os.Binder;
import android.os.RemoteException;

import com.albetor.sdk.proxy.Address;

public interface MaaServiceAidl {

    int start(MaaStartConfig config) throws RemoteException;

    void stop() throws RemoteException;

    Address getAddress() throws RemoteException;

    boolean setViaProxy(boolean enable) throws RemoteException;

    void configure(boolean globalActivated, boolean transparent) throws RemoteException;

    void setDebug(boolean isDebug) throws RemoteException;

    void setLogLevel(int logLevel) throws RemoteException;

    void registerListener(MaaEventListener listener) throws RemoteException;

    void unRegisterListener(MaaEventListener listener) throws RemoteException;

    abstract class MaaServiceStub extends Binder implements MaaServiceAidl {
    }
}
