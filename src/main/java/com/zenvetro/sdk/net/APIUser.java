package com.zenvetro.sdk.net;

import android.util.Log;

import com.zenvetro.sdk.utils.CipherUtils;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton that signs every request with key and posts the signature as an extra "sign" form
 * field.
 */
public class APIUser {
    private static final String TAG = "SDK***APIUser";
    private static APIUser instance;
    private String key = "YOUR_SIGN_KEY";

    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static APIUser ins() {
        if (instance == null) {
            instance = new APIUser();
        }
        return instance;
    }

    /**
     * Sends a signed POST request without a file
     *
     * @param param    request parameters, without the signature
     * @param sortRule keys included in the signature, sorted before signing
     * @param reqUrl   request url
     * @param tag      request tag
     */
    public void sendParam(Map<String, String> param, String[] sortRule,
                          String reqUrl, String tag, BaseJsonRes callback) {
        Log.d(TAG, "sendParam: url---------------------" + reqUrl);
        List<String> list = new ArrayList<>();
        // With no sortRule the list stays empty, so the signature covers only the key.
        if (sortRule != null && sortRule.length > 0) {
            list = ToolUtils.arr2list(ToolUtils.strSort(sortRule));
        }
        ToolUtils.checkMap(param);

        StringBuilder signParam = new StringBuilder();
        // Each key appends "key=value&" in the order strSort returns, trailing "&" included; a key
        // absent from param appends the text "null".
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            String value = param.get(key);
            signParam.append(key).append("=").append(value).append("&");
        }
        Log.d(TAG, "sendParam: signParam---------------------" + signParam.toString());
        // The key goes after the final "&" and MD5 is applied twice; the server must rebuild this
        // exact string to match.
        String sign = CipherUtils.md5(CipherUtils.md5(signParam + key));
        PostFormBuilder builder = OkHttpUtils.post().url(reqUrl).tag(tag);
        // Every param is posted, including keys not listed in sortRule, which the signature does
        // not cover.
        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String param_key = iterator.next();
            builder.addParams(param_key, param.get(param_key));
        }
        // Both timeouts are in milliseconds: 200000 ms is 200 s.
        builder.addParams("sign", sign).build()
                .connTimeOut(200000)
                .readTimeOut(200000)
                .execute(callback);
    }

    /**
     * Sends a signed POST request with a file
     *
     * @param param    request parameters, without the signature
     * @param sortRule keys included in the signature, sorted before signing
     * @param fileKey  file upload key
     * @param file     File object
     * @param reqUrl   request url
     * @param tag      request tag
     */
    public void sendParam(Map<String, String> param, String[] sortRule, String fileKey, File file,
                          String reqUrl, String tag, BaseJsonRes callback) {
        Log.d(TAG, "sendParam: url---------------------" + reqUrl);
        List<String> list = new ArrayList<>();
        if (sortRule != null && sortRule.length > 0) {
            list = ToolUtils.arr2list(ToolUtils.strSort(sortRule));
        }
        ToolUtils.checkMap(param);

        StringBuilder signParam = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            String value = param.get(key);
            signParam.append(key).append("=").append(value).append("&");
        }
        Log.d(TAG, "sendParam: signParam---------------------" + signParam.toString());
        String sign = CipherUtils.md5(CipherUtils.md5(signParam + key));
        PostFormBuilder builder = OkHttpUtils.post().url(reqUrl).tag(tag);
        // fileKey serves as both the form field name and the uploaded file name.
        builder.addFile(fileKey, fileKey, file);
        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String param_key = iterator.next();
            builder.addParams(param_key, param.get(param_key));
        }
        builder.addParams("sign", sign).build()
                .connTimeOut(200000)
                .readTimeOut(200000)
                .execute(callback);
    }
}
