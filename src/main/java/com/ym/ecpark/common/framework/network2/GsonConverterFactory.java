/*
 * Plugs Gson-based conversion into Retrofit, but the two directions behave differently. Outgoing
 * bodies are serialized as JSON through a Gson TypeAdapter, or sent as they are when the value is
 * a String. Incoming bodies are not mapped to the requested type: the response converter always
 * builds a BaseResponseBean holding the code, the message and the raw data text, and casts it to
 * T. An empty body or a body that fails to parse becomes code 1001 with the network_error string
 * rather than an exception.
 */
package com.ym.ecpark.common.framework.network2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ym.ecpark.common.utils.ResourceHelper;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;
import com.ym.ecpark.xmall.R;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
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

public class GsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory createDefault() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    public GsonConverterFactory(Gson gson) {
        // Fails here rather than at the first conversion, since both converters are built from
        // this Gson.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The type is stored but convert does not consult it, so every response type yields a
        // BaseResponseBean.
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is resolved once per type when Retrofit asks for a converter, so later
        // conversions reuse it; String values bypass it in convert.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }


    @NBSInstrumented
    final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final Type type;

        GsonResponseBodyConverter(Gson gson, Type adapter) {
            this.gson = gson;
            this.type = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            BaseResponseBean baseBean = new BaseResponseBean();
            // A null body yields code 1001 and the network_error string instead of an exception,
            // so the caller always gets a bean.
            if (value == null) {
                baseBean.setCode(1001);
                baseBean.setMsg(ResourceHelper.getInstance().getString(R.string.network_error));
                return (T) baseBean;
            }
            // string() reads the whole body in one go, and the body can be consumed only once, so
            // the text is kept in a local for parsing.
            String responseBody = value.string();
            //如果返回的字符串异常
            if (TextUtils.isEmpty(responseBody)) {
                baseBean.setCode(1001);
                baseBean.setMsg(ResourceHelper.getInstance().getString(R.string.network_error));
                return (T) baseBean;
            }
            try {
                // If parsing throws JSONException, the catch below overwrites the code and message
                // with the 1001 fallback.
                JSONObject jsonObject =
                        NBSJSONObjectInstrumentation.init(responseBody);
                /**
                 * 得到错误码
                 */
                int code = jsonObject.optInt("code");
                /**
                 * 得到错误描述信息
                 */
                String message = jsonObject.optString("message");
                // optInt gives 0 and optString an empty string when a key is absent, so a body of
                // {} produces code 0 and an empty message without reaching the catch.
                baseBean.setCode(code);
                baseBean.setMsg(message);
                /**
                 * 请求成功， 拿到data里面的信息
                 */
                if (code == 200 || code == 30401) {
                    /**
                     * 得到data的内容
                     */
                    String content = jsonObject.optString("data");
                    // Only codes 200 and 30401 carry content. optString turns a nested object into
                    // its JSON text, so {"code":200,"data":{"id":1}} gives content {"id":1}, and a
                    // missing data key gives an empty string.
                    baseBean.setContent(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                baseBean.setCode(1001);
                baseBean.setMsg(ResourceHelper.getInstance().getString(R.string.network_error));
            }
            return (T) baseBean;
        }
    }

    final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset charset = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // Strings skip Gson, so prebuilt JSON text goes out unquoted: the string {"a":1} is
            // sent as {"a":1}, not as "{\"a\":1}".
            if (value instanceof String) {
                String requestBody = (String) value;
                return RequestBody.create(mediaType, requestBody);
            }
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the writer chain into the buffer; reading the buffer before this
            // could return partial or empty output.
            jsonWriter.close();
            String requestBody = buffer.readString(charset);
            return RequestBody.create(mediaType, requestBody);
        }
    }
}
