/*
 * Uploads log files to a file service over OkHttp: createFileMetaInfo registers a file's metadata
 * with a hash of the whole file, and uploadPart sends one chunk as multipart data with its part
 * hash and ids in an x-data header. Both calls share one client whose interceptor adds a static
 * User-Agent to each request, writes request and response details to the Logger, and buffers the
 * response body so callers can still read it. parseResult turns reply bodies into LogUploadResult,
 * with -1 for HTTP failures or unparsable bodies, and 1001 or 1002 for upload transport errors.
 */
package com.ym.ecpark.logic.log.manager;

import android.os.Build;
import android.text.TextUtils;

import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.utils.CharsetUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.common.log.core.Logger;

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

public class LogUploadClient {
    /**
     * Content type given to a rebuilt response body when the server sent none, and to the
     * substitute error body; stays null if parsing below throws.
     */
    private static MediaType textMediaType;

    private Interceptor logInterceptor;

    private OkHttpClient httpClient;

    /**
     * Set once when the class loads and attached to every request by the interceptor; the fallback
     * below keeps it non-null.
     */
    private static String userAgent;

    static {
        try {
            // Each device value goes through CharsetUtils.encodeHeader before it enters the
            // header; any exception leaves userAgent null, which the next check turns into an
            // empty string.
            userAgent = "xmall/2.2.2 (Linux; Android " + CharsetUtils.encodeHeader(SystemUtil.getOsVersion()) + "; " + CharsetUtils.encodeHeader(Build.MODEL) + " Build/" + CharsetUtils.encodeHeader(Build.ID) + ")";
        } catch (Exception e) {
        }
        if (null == userAgent) {
            userAgent = "";
        }

        try {
            textMediaType = MediaType.parse("text/plain" + ";charset=UTF-8");
        } catch (Exception e) {
        }
    }

    public LogUploadClient() {
        // Added as an application interceptor, so it runs once for every call made on httpClient.
        logInterceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request httpRequest = chain.request();
                Request.Builder httpRequestBuilder = httpRequest.newBuilder();
                // The builder keeps the added User-Agent, so the request sent at proceed below
                // carries it as well.
                httpRequest = httpRequestBuilder.addHeader("User-Agent", userAgent).build();
                StringBuilder logMsg = new StringBuilder();
                if (httpRequest.url() != null) {
                    logMsg.append("http log --> \nrequest: url = " + httpRequest.url());
                    logMsg.append("\n");
                }
                Headers headers = httpRequest.headers();
                if (headers != null) {
                    // keep the auth token out of the log
                    if (headers.get("Authorization") != null) {
                        // Only this copy used for the log text is masked; the request that is sent
                        // keeps the real token.
                        headers = headers.newBuilder().set("Authorization", "***").build();
                    }
                    logMsg.append("header = " + headers);
                }
                if (httpRequest.body() != null) {
                    logMsg.append("content-size = ");
                    // OkHttp reports -1 here when the body length is not known in advance.
                    logMsg.append(httpRequest.body().contentLength());
                    logMsg.append("\n");
                }

                // Rebuilding from the builder sends the request with User-Agent and the unmasked
                // headers.
                Response httpResponse = chain.proceed(httpRequestBuilder.build());
                Response.Builder httpResponseBuilder = httpResponse.newBuilder();
                httpResponse = httpResponseBuilder.build();
                logMsg.append("response: code = " + httpResponse.code() + " message = " + httpResponse.message());
                logMsg.append("\n");

                // The headers variable is reused for the response once the request headers are
                // already in the log.
                if ((headers = httpResponse.headers()) != null) {
                    logMsg.append("header = " + headers);
                    logMsg.append("\n");
                }

                if (httpResponse.body() != null) {
                    try {
                        // string() reads and closes the original body, so a new body holding the
                        // same text is attached below; without that, callers would get a body that
                        // is already consumed.
                        String reString = httpResponse.body().string();
                        logMsg.append("reString = ");
                        logMsg.append(reString);
                        MediaType mediaType = httpResponse.body().contentType();
                        if (mediaType == null) {
                            mediaType = textMediaType;
                        }

                        httpResponseBuilder.body(ResponseBody.create(mediaType, reString));
                        httpResponse = httpResponseBuilder.build();
                    } catch (Exception e) {
                        // If reading fails, the caller gets buildErrorJson's text with the
                        // original status code instead of an exception.
                        httpResponseBuilder.body(ResponseBody.create(textMediaType, buildErrorJson()));
                        httpResponse = httpResponseBuilder.build();
                    }
                }

                String log = logMsg.toString();
                Logger.getInstance().log("LogUpLoadManager:", log);

                return httpResponse;
            }

        };

        // The 30-second connect and read limits apply to both metadata requests and part uploads.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.addInterceptor(logInterceptor);

        httpClient = builder.build();
    }

    /**
     * Builds the substitute body: code 10001, a Chinese message saying network data failed to load
     * and asking the user to retry later, and an empty result object.
     */
    private String buildErrorJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 10001);
            json.put("message", "网络数据加载失败，请稍后尝试");
            json.put("result", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Code comes from "code" (0 if absent) and the payload from "data" (null if absent or not an
     * object); e.g. {"code":200,"message":"ok","data":{"fileId":"a"}} gives 200 with that object,
     * the substitute error body gives 10001 with null data, and an empty or malformed body gives
     * -1.
     */
    private LogUploadResult parseResult(String data) {
        if (TextUtils.isEmpty(data)) {
            return LogUploadResult.of(-1, null, null);
        }

        try {
            JSONObject result = new JSONObject(data);
            final int code = result.optInt("code");
            final String message = result.optString("message");

            final JSONObject resultObject = result.optJSONObject("data");
            return LogUploadResult.of(code, resultObject, message);
        } catch (Exception e) {
            e.printStackTrace();
            return LogUploadResult.of(-1, null, null);
        }
    }

    /**
     * Posts the file name, size, sender id, mobile and a hash of the file at getFilePath as JSON,
     * with sender, platform and fileType as fixed strings; errors from hashing or the network
     * reach the caller.
     */
    public LogUploadResult createFileMetaInfo(UploadStateInfo uploadStateInfo) throws Exception {
        JSONObject params = new JSONObject();
        params.put("fileName", uploadStateInfo.getFileName());
        params.put("sender", "8");
        params.put("senderId", uploadStateInfo.getSenderId());
        params.put("size", String.valueOf(uploadStateInfo.getSize()));
        params.put("mobile", uploadStateInfo.getMobile());
        params.put("hash", FileHasher.getInstance().hashFile(new File(uploadStateInfo.getFilePath())));
        params.put("platform", "1");
        params.put("fileType", "3");

        // The token is read on every call, so a new login takes effect on the next request.
        String token = AppContext.getInstance().getUserManager().getToken();

        Request request = new Request.Builder()
                .url(UrlConfig.fileHost + "/file/create-file-meta-info")
                .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString()))
                .addHeader("Authorization", "APP " + token)
                .addHeader("x-origin", "3")
                .build();
        Response response = httpClient.newCall(request).execute();
        // A non-2xx status or a missing body closes the response and returns -1, the same code
        // used for an unparsable body.
        if (response != null && response.isSuccessful() && response.body() != null) {
            // string() consumes and closes the body, so this path needs no explicit close.
            final String data = response.body().string();
            return parseResult(data);
        } else {
            if (response != null) {
                response.close();
            }
            return LogUploadResult.of(-1, null, null);
        }
    }

    /**
     * Wraps the chunk together with pauseToken; an UploadPauseException thrown while the call
     * executes is returned as 1002 instead of being rethrown.
     */
    public LogUploadResult uploadPart(byte[] partData, UploadStateInfo uploadStateInfo, LogUpLoadManager.PauseToken pauseToken) throws Exception {
        RequestBody requestBody = new PauseRequestBody(partData, pauseToken);
        MultipartBody body = new MultipartBody.Builder().addFormDataPart("file", uploadStateInfo.getFileName(), requestBody).build();
        // Part metadata goes in the x-data header as JSON next to the multipart file field: fileId
        // and partId from uploadStateInfo and a hash of only this chunk.
        JSONObject headParam = new JSONObject();
        headParam.put("fileId", uploadStateInfo.getFileId());
        headParam.put("hash", FileHasher.getInstance().hashBytes(partData));
        headParam.put("partId", uploadStateInfo.getPartId());

        String token = AppContext.getInstance().getUserManager().getToken();

        Request request = new Request.Builder()
                .url(UrlConfig.fileHost + "/file/multipart-upload")
                .post(body)
                .addHeader("Authorization", "APP " + token)
                .addHeader("x-origin", "3")
                .addHeader("x-data", headParam.toString())
                .build();

        Response response;
        // Only execute is guarded here: 1002 marks a pause and 1001 any other transport failure,
        // while exceptions from hashing above still reach the caller.
        try {
            response = httpClient.newCall(request).execute();
        } catch (final Exception e) {
            e.printStackTrace();
            if (e instanceof PauseRequestBody.UploadPauseException) {
                return LogUploadResult.of(1002, null, null);
            } else {
                return LogUploadResult.of(1001, null, null);
            }
        }

        if (response != null && response.isSuccessful() && response.body() != null) {
            final String data = response.body().string();
            // The reply text is logged again here, on top of the interceptor's log.
            Logger.getInstance().log("LogUpLoadManager:", data);
            return parseResult(data);
        } else {
            if (response != null) {
                response.close();
            }
            return LogUploadResult.of(-1, null, null);
        }
    }
}
