package app.net;

import android.os.Handler;
import android.os.Looper;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the managers that talk to the servers: builds the services and request bodies, sends
 * calls and hands the result to a NetworkListener on the main thread, and keeps listeners by key.
 */
public class ApiLogic {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Map<String, List<Object>> listeners = new HashMap<>();

    /**
     * A service on UrlConfig.apiHost.
     */
    protected <T> T createDefaultService(Class<T> service) {
        return RetrofitProvider.getInstance().getRetrofit().create(service);
    }

    /**
     * A gateway service on UrlConfig.gatewayHost.
     */
    protected <T> T createService(Class<T> service) {
        return RetrofitProvider.getInstance().getGatewayRetrofit().create(service);
    }

    /**
     * Sends the call. The codes the converter keeps content for (200, 0, 30401, 1) reach
     * onMessage with the data; any other code or a failed call reaches onError.
     */
    protected <T extends BaseResponseBean> void enqueue(Call<T> call, final NetworkListener listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (listener == null) {
                    return;
                }
                BaseResponseBean bean = response.body();
                if (bean == null) {
                    listener.onError(new NetworkError(response.code(), response.message()));
                    return;
                }
                int code = bean.getCode();
                if (code == 200 || code == 0 || code == 30401 || code == 1) {
                    listener.onMessage(bean.getContent());
                } else {
                    listener.onError(new NetworkError(code, bean.getMsg()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (listener != null) {
                    listener.onError(new NetworkError(t));
                }
            }
        });
    }

    /**
     * A JSON body of keys[i] to values[i]; keys without a value are left out.
     */
    protected String buildJsonBody(String[] keys, Object... values) {
        JSONObject json = new JSONObject();
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length && i < values.length; i++) {
                try {
                    json.put(keys[i], values[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    /**
     * The form fields of a gateway call: its method name, then keys[i] to values[i].
     */
    protected Map<String, Object> buildParams(String method, String[] keys, Object... values) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length && i < values.length; i++) {
                if (values[i] != null) {
                    params.put(keys[i], values[i]);
                }
            }
        }
        return params;
    }

    protected void addListener(String key, Object listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    protected void removeListener(String key, Object listener) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * A copy of the listeners under the key, or null when there are none.
     */
    protected List<Object> getListeners(String key) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            return list == null ? null : new ArrayList<>(list);
        }
    }

    protected void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
