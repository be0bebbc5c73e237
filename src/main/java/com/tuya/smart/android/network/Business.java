package com.tuya.smart.android.network;

/*
 * HTTP envelope of every cloud call (the stand-in cloud under stubs/server follows it):
 *
 *   POST TuyaSmartNetWork.getApiUrl()
 *   Content-Type: application/json; charset=utf-8
 *   {"a":"<api name>","v":"<version>","appKey":"<TuyaSmartNetWork.mAppId>","sid":<session or null>,
 *    "postData":{<ApiParams post data>}}
 *
 *   "sid" is TuyaSmartUserManager.getSession() when ApiParams.setSessionRequire(true), else null.
 *
 *   Answer, always HTTP 200, UTF-8 JSON:
 *     {"success":true,"result":<any JSON>}
 *     {"success":false,"errorCode":"<CODE>","errorMsg":"<text>"}
 *
 *   "result" is converted to the listener's type: a bean or a list/map of beans via fastjson,
 *   Boolean and String as they are; with a dataKey the named field of the result object is taken.
 *   A ResultBean call (e.g. s.m.user.loginout) accepts any result.
 *   Client-side failures: errorCode "NETWORK_ERROR" (I/O, HTTP status other than 200) or
 *   "PARSE_ERROR" (answer not JSON or not of the expected type).
 */

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.network.bean.ResultBean;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.TuyaSmartUserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the cloud API classes. Requests run on a background thread; the listener is called on
 * the main thread, unless cancelAll()/onDestroy() came first.
 */
public class Business {
    public static final String NETWORK_ERROR = "NETWORK_ERROR";
    public static final String PARSE_ERROR = "PARSE_ERROR";

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "tuya-business");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bumped by cancelAll; answers of requests started under an older value are dropped.
     */
    private volatile int mGeneration;

    public interface ResultListener<T> {
        void onFailure(BusinessResponse bizResponse, T bizResult, String apiName);

        void onSuccess(BusinessResponse bizResponse, T bizResult, String apiName);
    }

    protected <T> void asyncRequest(ApiParams params, Class<T> clazz, ResultListener<T> listener) {
        request(params, clazz, null, listener);
    }

    /**
     * Like asyncRequest, the result being the field dataKey of the answer's result object.
     */
    protected <T> void asyncRequest(ApiParams params, Class<T> clazz, String dataKey, ResultListener<T> listener) {
        request(params, clazz, dataKey, listener);
    }

    /**
     * For a JSON array of T.
     */
    protected <T> void asyncArrayList(ApiParams params, Class<T> clazz, ResultListener<ArrayList<T>> listener) {
        request(params, new TypeReference<ArrayList<T>>(clazz) {
        }.getType(), null, listener);
    }

    /**
     * For a JSON object whose values are T (a HashMap keyed by the object's keys).
     */
    protected <T> void asyncHashMap(ApiParams params, Class<T> clazz, ResultListener<Map<String, T>> listener) {
        request(params, new TypeReference<HashMap<String, T>>(clazz) {
        }.getType(), null, listener);
    }

    /**
     * Drops the answers of all requests started so far; their listeners are never called.
     */
    public void cancelAll() {
        mGeneration++;
    }

    public void onDestroy() {
        cancelAll();
    }

    private <T> void request(final ApiParams params, final Type type, final String dataKey,
                             final ResultListener<T> listener) {
        final int generation = mGeneration;
        final String sid = params.isSessionRequire() ? TuyaSmartUserManager.getInstance().getSession() : null;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(generation, params, sid, type, dataKey, listener);
            }
        });
    }

    private <T> void execute(int generation, ApiParams params, String sid, Type type, String dataKey,
                             ResultListener<T> listener) {
        BusinessResponse response;
        T value = null;
        String body;
        try {
            body = post(params, sid);
        } catch (Exception e) {
            deliver(generation, listener, params, new BusinessResponse(NETWORK_ERROR, String.valueOf(e)), null, false);
            return;
        }
        try {
            JSONObject answer = JSON.parseObject(body);
            if (answer.getBooleanValue("success")) {
                value = convert(answer.get("result"), type, dataKey);
                response = new BusinessResponse();
            } else {
                String code = answer.getString("errorCode");
                String msg = answer.getString("errorMsg");
                response = code == null
                        ? new BusinessResponse(PARSE_ERROR, "no errorCode in " + body)
                        : new BusinessResponse(code, msg == null ? code : msg);
            }
        } catch (Exception e) {
            response = new BusinessResponse(PARSE_ERROR, String.valueOf(e));
        }
        deliver(generation, listener, params, response, value, response.getErrorCode() == null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object result, Type type, String dataKey) {
        if (dataKey != null) {
            result = result instanceof JSONObject ? ((JSONObject) result).get(dataKey) : null;
        }
        if (type == ResultBean.class) {
            return (T) new ResultBean();
        }
        return result == null ? null : (T) JSON.parseObject(JSON.toJSONString(result), type);
    }

    private static String post(ApiParams params, String sid) throws Exception {
        JSONObject envelope = new JSONObject(true);
        envelope.put("a", params.getApiName());
        envelope.put("v", params.getApiVersion());
        envelope.put("appKey", TuyaSmartNetWork.mAppId);
        envelope.put("sid", sid);
        envelope.put("postData", params.getPostData());
        byte[] out = JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(TuyaSmartNetWork.getApiUrl()).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = is.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            is.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private <T> void deliver(final int generation, final ResultListener<T> listener, final ApiParams params,
                             final BusinessResponse response, final T value, final boolean success) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                if (success) {
                    listener.onSuccess(response, value, params.getApiName());
                } else {
                    listener.onFailure(response, null, params.getApiName());
                }
            }
        });
    }
}
