/*
 * Runs a bound Android service that hands one MaaCore instance to its clients through an AIDL
 * binder, passing start, stop, proxy, configuration, logging and listener calls on to that core.
 * onCreate builds the core and a Handler, and the binder methods rely on both. Most binder methods
 * catch any Throwable from the core, log it and return a fallback value, while configure, setDebug
 * and setLogLevel let exceptions through. Both stop and onDestroy end the hosting process with
 * System.exit.
 */
package com.albetor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.albetor.sdk.aidl.MaaEventListener;
import com.albetor.sdk.aidl.MaaServiceAidl;
import com.albetor.sdk.aidl.MaaStartConfig;
import com.albetor.sdk.util.MaaLog;
import com.albetor.sdk.proxy.Address;

public class RemoteMaaService extends Service {
    private static final String TAG = MaaLog.tag("");

    private Handler handler;
    private MaaCore maaCore;

    public RemoteMaaService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, and every binder method reads this field.
        maaCore = new MaaCore(this, false);
        // Created on the thread that runs onCreate, so a delayed task posted from a binder call
        // later runs on that thread.
        handler = new Handler();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The same binder object is returned to every client that binds.
        return binder;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "All process which use maa_remote has been exit, maa_remote process exit");
        // Ends the whole process rather than only this service, so nothing in this process
        // outlives the service.
        System.exit(0);
    }

    /**
     * Built while the service object is constructed, before onCreate, which is fine because its
     * methods read maaCore only when they are called.
     */
    private final Binder binder = new MaaServiceAidl.MaaServiceStub() {

        @Override
        public int start(final MaaStartConfig config) throws RemoteException {
            final String tag = TAG;
            try {
                return maaCore.start(config);
            } catch (Throwable e) {
                MaaLog.error(TAG, "MaaServiceImpl.start", e);
            }
            // Reached only when the core threw, so callers get -6 instead of an exception.
            return -6;
        }

        @Override
        public void stop() throws RemoteException {
            final String tag = TAG;
            try {
                // The core is stopped before it is released.
                maaCore.stop(0);
                maaCore.release();
            } catch (Throwable e) {
                MaaLog.error(TAG, "MaaServiceImpl.stop", e);
            }
            // The exit is delayed by 10 ms on the handler so that this call can return to the
            // caller first, and it is scheduled even if stop or release threw.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MaaLog.info(TAG, "kill maa_remote process");
                    System.exit(0);
                }

            }, 10L);
        }

        @Override
        public Address getAddress() throws RemoteException {
            // Stays null when the core throws.
            Address ret = null;
            try {
                ret = maaCore.getAddress();
            } catch (Throwable e) {
                MaaLog.error(TAG, "getAddress", e);
            }
            return ret;
        }

        @Override
        public boolean setViaProxy(boolean enable) throws RemoteException {
            // Returns false both when the core reports false and when it throws.
            boolean ret = false;
            try {
                ret = maaCore.setViaProxy(enable);
            } catch (Throwable e) {
                MaaLog.error(TAG, "setViaProxy", e);
            }
            return ret;
        }

        @Override
        public void configure(boolean globalActivated, boolean transparent) throws RemoteException {
            // Not wrapped in try/catch, so a failure here reaches the binder caller.
            maaCore.configure(globalActivated, transparent);
        }

        @Override
        public void setDebug(boolean isDebug) throws RemoteException {
            maaCore.setDebug(isDebug);
        }

        @Override
        public void setLogLevel(int logLevel) throws RemoteException {
            maaCore.setLogLevel(logLevel);
        }

        @Override
        public void registerListener(MaaEventListener listener) throws RemoteException {
            try {
                // A failure to add the listener is only logged, so the caller cannot tell that it
                // failed.
                maaCore.addListener(listener);
            } catch (Throwable e) {
                MaaLog.error(TAG, "registerListener", e);
            }
        }

        @Override
        public void unRegisterListener(MaaEventListener listener) throws RemoteException {
            try {
                maaCore.removeListener(listener);
            } catch (Throwable e) {
                MaaLog.error(TAG, "unRegisterListener", e);
            }
        }

    };

}
