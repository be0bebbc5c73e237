package com.tuya.smart.android.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One cloud call: api name, version, POST parameters and whether the user's session goes with it.
 */
public class ApiParams {
    private final String apiName;
    private final String apiVersion;
    private final Map<String, Object> postData = new LinkedHashMap<>();
    private boolean sessionRequire;
    private boolean shouldCache;

    public ApiParams(String apiName, String version) {
        this.apiName = apiName;
        this.apiVersion = version;
    }

    public String getApiName() {
        return apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public Map<String, Object> getPostData() {
        return postData;
    }

    public void putPostData(String key, Object value) {
        postData.put(key, value);
    }

    public boolean isSessionRequire() {
        return sessionRequire;
    }

    public void setSessionRequire(boolean sessionRequire) {
        this.sessionRequire = sessionRequire;
    }

    /**
     * Kept for the callers; answers are never cached.
     */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }
}
