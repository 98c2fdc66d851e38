/*
 * Keeps one lazily created instance that owns a single OkHttpClient and builds from it one
 * Retrofit per host, reading UrlConfig only when each is built. Calls made through either Retrofit
 * get the user's token header when one is set, deliver callbacks on the main thread, and use the
 * Gson converter and RxAdapterHolder's call adapter.
 */
package app.net;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.UrlConfig;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.network.retrofit.GsonConverterFactory;
import app.network.retrofit.RxAdapterHolder;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Holds the Retrofit instances for UrlConfig.apiHost and UrlConfig.gatewayHost. They are built on
 * first use; clearRetrofit drops them so the next use picks up new hosts.
 */
public class RetrofitProvider {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile RetrofitProvider instance;

    /**
     * Shared by both Retrofits, so they share its timeouts and connection pool.
     */
    private final OkHttpClient client;
    private final Executor mainExecutor;
    private Retrofit apiRetrofit;
    private Retrofit gatewayRetrofit;

    private RetrofitProvider() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posts each callback to the main looper; used as Retrofit's callback executor.
        mainExecutor = handler::post;
    }

    public static RetrofitProvider getInstance() {
        if (instance == null) {
            synchronized (RetrofitProvider.class) {
                if (instance == null) {
                    instance = new RetrofitProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls build just one instance; the host is read at build
     * time, not per call.
     */
    public synchronized Retrofit getRetrofit() {
        if (apiRetrofit == null) {
            apiRetrofit = build(UrlConfig.apiHost);
        }
        return apiRetrofit;
    }

    public synchronized Retrofit getGatewayRetrofit() {
        if (gatewayRetrofit == null) {
            gatewayRetrofit = build(UrlConfig.gatewayHost);
        }
        return gatewayRetrofit;
    }

    public synchronized void clearRetrofit() {
        apiRetrofit = null;
        gatewayRetrofit = null;
    }

    private Retrofit build(String host) {
        return new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                // A logged-in user's token goes in the "token" header, taken when the call is made.
                .callFactory(request -> client.newCall(AppContext.getInstance().getUserManager().getToken() == null ? request : request.newBuilder().header("token", AppContext.getInstance().getUserManager().getToken()).build()))
                .callbackExecutor(mainExecutor)
                .addConverterFactory(GsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxAdapterHolder.getFactory())
                .build();
    }
}
