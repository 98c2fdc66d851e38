/*
 * Retrofit converter factory that writes request bodies as JSON with Gson. It turns every response
 * body into a BaseResponseBean holding the server code, the message and the raw data string.
 * Response conversion ignores the declared type and casts the bean to T, so service methods must
 * declare a type the bean can be assigned to. Null, empty or unparsable bodies come back as beans
 * with code 1001 and the localized network error text.
 */
package app.network.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.ym.ecpark.common.utils.ResourceHelper;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import com.ym.ecpark.xmall.R;

public class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;
    private static volatile GsonConverterFactory instance;

    public static GsonConverterFactory createDefault() {
        return getInstance(new Gson());
    }

    /**
     * Only the first call's Gson is used; later calls, createDefault included, return the cached
     * factory and ignore their argument.
     */
    public static GsonConverterFactory getInstance(Gson gson) {
        if (instance == null) {
            synchronized (GsonConverterFactory.class) {
                if (instance == null) {
                    instance = new GsonConverterFactory(gson);
                }
            }
        }
        return instance;
    }

    /**
     * This constructor is public, so separate factories can still be built outside the shared
     * instance; a null Gson is rejected.
     */
    public GsonConverterFactory(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is chosen from the declared parameter type, not from the runtime class of
        // the value.
        TypeToken<?> typeToken = TypeToken.get(type);
        TypeAdapter<?> adapter = gson.getAdapter(typeToken);
        return new RequestConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Every response type gets the same converter that builds a bean.
        return new ResponseConverter<>(gson, type);
    }

    final class ResponseConverter<T> implements Converter<ResponseBody, T> {

        ResponseConverter(Gson gson, Type type) {
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            BaseResponseBean responseBean = new BaseResponseBean();
            if (value == null) {
                responseBean.setCode(1001);
                responseBean.setMsg(ResourceHelper.getInstance().getString(R.string.network_error));
                return (T) responseBean;
            }
            // string() reads the whole body into memory and closes it.
            String jsonString = value.string();
            if (TextUtils.isEmpty(jsonString)) {
                responseBean.setCode(1001);
                responseBean.setMsg(ResourceHelper.getInstance().getString(R.string.network_error));
                return (T) responseBean;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // optInt returns 0 when "code" is absent, and 0 is a success code below, so a body
                // without a code counts as success.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("message");
                responseBean.setCode(code);
                responseBean.setMsg(msg);
                // For example, {"code":200,"message":"ok","data":{"id":1}} gives code 200, msg
                // "ok" and content {"id":1} as a string. With code 500 only code and msg are set,
                // and a missing data field gives empty content.
                if (code == 200 || code == 0 || code == 30401 || code == 1) {
                    String data = jsonObject.optString("data");
                    responseBean.setContent(data);
                }
                return (T) responseBean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when the body is not a valid JSON object.
            responseBean.setCode(1001);
            responseBean.setMsg(ResourceHelper.getInstance().getString(R.string.network_error));
            return (T) responseBean;
        }
    }

    final class RequestConverter<T> implements Converter<T, RequestBody> {

        private final TypeAdapter<T> adapter;
        private final Gson gson;
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset UTF_8 = Charset.forName("UTF-8");

        RequestConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // A String value is sent as it is, so it must already be JSON text.
            if (value instanceof String) {
                String jsonString = (String) value;
                return RequestBody.create(mediaType, jsonString);
            }
            // Other values are written by the Gson adapter into an in-memory buffer as UTF-8.
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; without it,
            // readString could miss buffered characters.
            jsonWriter.close();
            String responseBody = buffer.readString(UTF_8);
            return RequestBody.create(mediaType, responseBody);
        }
    }
}
