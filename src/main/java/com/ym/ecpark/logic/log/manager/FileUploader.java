/*
 * Sends files to a file-transfer service over HTTP. createFileMetaInfo posts a file's name, size,
 * sender, mobile and whole-file hash as JSON, and uploadPart posts one chunk as multipart form
 * data with the chunk hash, file id and part id in an x-data header. Both run synchronously on the
 * one OkHttpClient built in the constructor. Its interceptor adds a User-Agent, logs the request
 * and response, and hands back a buffered copy of the body. parseResult turns each reply into an
 * ApiResult, and local failures become -1, 1001 or 1002.
 */
package com.ym.ecpark.logic.log.manager;

import android.os.Build;
import android.text.TextUtils;

import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.common.utils.CharsetUtils;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.ApiConfig;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
@NBSInstrumented
public class FileUploader {

    /**
     * ***********************************************************************
     * OkHttp Interceptor
     * ***********************************************************************
     */
    private Interceptor logInterceptor = new Interceptor() {
        // Reading the body for the log uses up OkHttp's one-shot stream, so the response is
        // rebuilt around a new body holding the same string. Without that, the caller's later
        // body().string() would fail.
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // The header is added to the shared builder, so the request sent at the proceed call
            // below carries it too.
            Request request = builder.addHeader("User-Agent", USER_AGENT).build();
            StringBuilder logMsg = new StringBuilder();
            if (request.url() != null) {
                logMsg.append("http log --> \nrequest: url = " + request.url());
                logMsg.append("\n");
            }
            Headers headers = request.headers();
            if (headers != null) {
                // keep the auth token out of the log
                if (headers.get("Authorization") != null) {
                    // This masks only a copy used for the log; the request actually sent keeps the
                    // real token.
                    headers = headers.newBuilder().set("Authorization", "***").build();
                }
                logMsg.append("header = " + headers);
            }
            if (request.body() != null) {
                logMsg.append("content-size = ");
                // This prints -1 when the body cannot report its length in advance.
                logMsg.append(request.body().contentLength());
                logMsg.append("\n");
            }

            Response originalResponse = chain.proceed(builder.build());
            Response.Builder nRSBuilder = originalResponse.newBuilder();
            // This is an unchanged copy that is used only to read the body below; the body is
            // swapped in afterwards.
            Response response = nRSBuilder.build();
            logMsg.append("response: code = " + response.code() + " " + "message = " + response.message());
            logMsg.append("\n");
            headers = originalResponse.headers();
            if (headers != null) {
                logMsg.append("header = " + headers);
                logMsg.append("\n");
            }

            if (originalResponse.body() != null) {
                try {
                    // string() reads the whole body into memory and closes the underlying stream.
                    String bodyStr = response.body().string();
                    logMsg.append("reString = ");
                    logMsg.append(bodyStr);

                    MediaType mediaType = originalResponse.body().contentType();
                    ResponseBody responseBody =
                        ResponseBody.create(mediaType == null ? TEXT_PLAIN : mediaType, bodyStr);
                    nRSBuilder.body(responseBody);
                    response = nRSBuilder.build();
                } catch (Exception e) {
                    // If reading fails, the caller gets a synthetic JSON body rather than an
                    // exception, so parseResult yields code 10001 with the error message and null
                    // data.
                    ResponseBody responseBody = ResponseBody.create(TEXT_PLAIN, errorJson());
                    nRSBuilder.body(responseBody);
                    response = nRSBuilder.build();
                }
            }
            String msg = logMsg.toString();
            Logger.getInstance().log("LogUpLoadManager:", msg);

            return response;
        }
    };

    private OkHttpClient client;

    /**
     * This is built once per class load; it falls back to an empty string so addHeader is never
     * handed null.
     */
    private static String USER_AGENT;

    private static MediaType TEXT_PLAIN;

    static {
        try {
            // This gives "xmall/1.8.3 (Linux; Android <os>; <model> Build/<id>)", with each device
            // value passed through encodeHeader.
            USER_AGENT = "xmall/1.8.3" +
                " (" +
                "Linux; " +
                "Android " + CharsetUtils.encodeHeader(SystemUtil.getOsVersion()) + "; " +
                CharsetUtils.encodeHeader(Build.MODEL)
                + " Build/" + CharsetUtils.encodeHeader(Build.ID) +
                ")";
        } catch (Exception e) {
        }
        if (USER_AGENT == null) {
            USER_AGENT = "";
        }

        try {
            TEXT_PLAIN = MediaType.parse("text/plain;charset=UTF-8");
        } catch (Exception e) {}
    }


    /**
     * Connect and read timeouts are 30 seconds each. As an application interceptor, logInterceptor
     * runs once per call, whatever the redirects or retries.
     */
    public FileUploader() {
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit();
        builder.connectTimeout(30, TimeUnit.SECONDS);       // 30s
        builder.readTimeout(30, TimeUnit.SECONDS);          // 30s
        builder.addInterceptor(logInterceptor);
        client = builder.build();
    }
    
    /**
     * This is the substitute reply: code 10001, a user-facing "network data failed to load, try
     * again later" message, and an empty result object.
     */
    private String errorJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 10001);
            jsonObject.put("message", "网络数据加载失败，请稍后尝试");
            jsonObject.put("result", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * This hashes the whole file from disk before sending. Failures from hashing, JSON building or
     * the network are thrown to the caller rather than mapped to a code. A non-2xx reply or a
     * missing body gives -1.
     */
    public ApiResult createFileMetaInfo(UploadStateInfo info) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileName", info.getFileName());
        jsonObject.put("sender", "8");
        jsonObject.put("senderId", info.getSenderId());
        jsonObject.put("size", String.valueOf(info.getSize()));
        jsonObject.put("mobile", info.getMobile());
        jsonObject.put("hash", FileHasher.getInstance().hashFile(new File(info.getFilePath())));
        jsonObject.put("platform", "1");
        jsonObject.put("fileType", "3");
        String token = AppContext.getInstance().getUserManager().getToken();
        Request request = new Request.Builder()
            .url(ApiConfig.fileTransferUrl + "/file/create-file-meta-info")
            .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                NBSJSONObjectInstrumentation.toString(jsonObject)))
            .addHeader("Authorization", "APP " + token)
            .addHeader("x-origin", "3")
            .build();
        // execute blocks the calling thread until the reply or a timeout.
        Call call = OkHttp3Instrumentation.newCall(client, request);
        Response response = call.execute();
        // On success, body().string() closes the response; the other paths close it explicitly
        // below.
        if (response != null && response.isSuccessful() && response.body() != null) {
            return parseResult(response.body().string());
        }
        if (response != null) {
            response.close();
        }

        return ApiResult.of(-1, null, null);
    }

    /**
     * Result codes: 1002 when the PauseToken aborts the body write, 1001 for any other transport
     * error, -1 for a non-2xx reply or no body, otherwise the server's code.
     */
    public ApiResult uploadPart(
        byte[] data,
        UploadStateInfo info,
        LogUpLoadManager.PauseToken flag)
        throws Exception {
        // The chunk bytes are written through PauseRequestBody, so the flag is checked while
        // OkHttp streams the body.
        PauseRequestBody body = new PauseRequestBody(data, flag);
        RequestBody requestBody = new MultipartBody.Builder()
            .addFormDataPart("file", info.getFileName(), body)
            .build();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileId", info.getFileId());
        // This hash covers only this chunk's bytes, unlike the whole-file hash sent by
        // createFileMetaInfo.
        jsonObject.put("hash", FileHasher.getInstance().hashBytes(data));
        jsonObject.put("partId", info.getPartId());
        String token = AppContext.getInstance().getUserManager().getToken();
        Request request = new Request.Builder()
            .url(ApiConfig.fileTransferUrl + "/file/multipart-upload")
            .post(requestBody)
            .addHeader("Authorization", "APP " + token)
            .addHeader("x-origin", "3")
            .addHeader("x-data", NBSJSONObjectInstrumentation.toString(jsonObject))
            .build();
        Call call = OkHttp3Instrumentation.newCall(client, request);
        Response response = null;
        try {
            // A pause thrown while the body is written surfaces from execute, so it is caught here
            // and sorted by type.
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof PauseRequestBody.UploadPauseException) {
                // 暂停
                return ApiResult.of(1002, null, null);
            } else {
                // 请求错误
                return ApiResult.of(1001, null, null);
            }
        }

        if (response != null && response.isSuccessful() && response.body() != null) {
            // The raw reply is logged again here, in addition to the interceptor's log of the same
            // body.
            String resultJsonString = response.body().string();
            Logger.getInstance().log("LogUpLoadManager:", resultJsonString);
            ApiResult result = parseResult(resultJsonString);
            return result;
        } else {
            if (response != null) {
                response.close();
            }
            return ApiResult.of(-1, null, null);
        }
    }

    /**
     * Empty text or unparsable JSON gives -1. A missing "code" reads as 0 and a non-object "data"
     * as null. For example, {"code":0,"message":"ok","data":{}} gives ApiResult(0, {}, "ok").
     */
    private ApiResult parseResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return ApiResult.of(-1, null, null);
        }
        JSONObject jsonObject;
        try {
            jsonObject = NBSJSONObjectInstrumentation.init(json);
            if (jsonObject != null) {
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("message");
                JSONObject jo = jsonObject.optJSONObject("data");
                return ApiResult.of(code, jo, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApiResult.of(-1, null, null);
    }
}
