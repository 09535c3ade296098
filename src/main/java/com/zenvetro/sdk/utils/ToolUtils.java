/*
 * Static helpers for the SDK: URL and Base64 conversion, array sorting and copying, null-to-empty
 * map cleanup, toasts, and lookup of the install source. getSource first calls getKochavaSource,
 * which can record Kochava attribution in shared preferences as source type "2". It then picks a
 * channel by the stored source_type and splits it at the first underscore into main and sub
 * source. Preference access goes through SPUtils with Constant.ctx.
 */
package com.zenvetro.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.kochava.base.Tracker;
import com.zenvetro.sdk.constant.Constant;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具
 */
public class ToolUtils {
    private final static String TAG = "SDK***ToolUtils";

    /**
     * url编码
     *
     * @param str 需要编码的字符串
     * @return 返回编码后的字符串
     */
    public static String urlEncode(String str) {
        // The one-argument encoder uses the platform default charset and form encoding, so "a b&c"
        // becomes "a+b%26c".
        return URLEncoder.encode(str);
    }


    /**
     * url解码
     *
     * @param str 需要解码的字符串
     * @return 返回解码后的字符串
     */
    public static String urlDecode(String str) {
        // The inverse of urlEncode: "+" turns back into a space, and a malformed "%" escape throws
        // IllegalArgumentException.
        return URLDecoder.decode(str);
    }


    /**
     * 按字母大小排序
     *
     * @param args 数组
     * @return 排好序的数组
     */
    public static String[] strSort(String[] args) {
        // Sorts in place and returns the same array, using String.compareTo order, so uppercase
        // comes before lowercase: {"b","A","a"} becomes {"A","a","b"}. A null element throws.
        for (int i = 0; i < args.length; i++) {
            for (int j = i + 1; j < args.length; j++) {
                String a;
                if (args[i].compareTo(args[j]) > 0) {
                    a = args[i];
                    args[i] = args[j];
                    args[j] = a;
                }
            }
        }
        return args;
    }


    /**
     * 将数组变为集合
     *
     * @param args 原始数组
     * @return 返回该数组变成的集合
     */
    public static List<String> arr2list(String[] args) {
        // A new ArrayList, so the result can grow and does not track later changes to the array.
        List<String> lists = new ArrayList<>();
        for (String arg : args) {
            lists.add(arg);
        }
        return lists;
    }


    /**
     * base64编码
     *
     * @param str
     * @return 返回编码后的字符串
     */
    public static String Base64Encode(String str) {
        // DEFAULT wraps output at 76 characters and appends a newline; the bytes come from the
        // platform default charset.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }


    /**
     * base64解码
     *
     * @param encode
     * @return 返回解码后的字符串
     */
    public static String Base64Decode(String encode) {
        // DEFAULT decoding skips the line breaks Base64Encode adds; bad padding throws
        // IllegalArgumentException.
        return new String(Base64.decode(encode.getBytes(), Base64.DEFAULT));
    }

    /**
     * 获取渠道
     *
     * @return 返回渠道和子渠道名
     */
    public static Map<String, String> getSource() {
        // Runs first so a new Kochava attribution is stored before source_type is read below.
        getKochavaSource();

        String channel = "Google play";            // 渠道
        String mainsource = "";                     // 主渠道
        String subsource = "";                      // 子渠道

        Map<String, String> map = new HashMap<>();

        // Any unknown value and an unset key keep "Google play".
        switch ((String) SPUtils.getParam(Constant.ctx, "source_type", "")) {
            case "1"://GooglePlay来源
                channel = (String) SPUtils.getParam(Constant.ctx, "google_source", "");
                break;
            default:
                break;
            case "2"://facebook
                channel = (String) SPUtils.getParam(Constant.ctx, "kochava_source", "");
                break;
            case "3"://branch
                channel = (String) SPUtils.getParam(Constant.ctx, "branch_source", "");
                break;
        }

        // An empty stored source (for example, type "1" with no google_source) yields "" for all
        // three map entries.
        if (!TextUtils.isEmpty(channel)) {
            // Only an underscore after the first character splits: "fb_summer_ad" gives main "fb"
            // and sub "summer_ad", while "_ad" is kept whole as mainsource.
            if (channel.indexOf("_") > 0) {
                mainsource = channel.substring(0, channel.indexOf("_"));
                subsource = channel.substring(channel.indexOf("_") + 1);
            } else {
                mainsource = channel;
            }
        }
        map.put("source", channel);
        map.put("mainsource", mainsource);
        map.put("subsource", subsource);
        return map;
    }

    private static void getKochavaSource() {
        String attribution = Tracker.getAttribution();
        // Empty means no attribution yet, so the stored source stays unchanged.
        if (attribution.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(attribution);
            // getString throws JSONException when the key is absent, so the catch below is reached
            // and nothing is stored.
            String adgroupName = object.getString("adgroup_name");//获取渠道
            Log.d(TAG, "source: ===" + adgroupName);
            if (TextUtils.isEmpty(adgroupName)) {
                return;
            }
            // Type "2" makes getSource read kochava_source.
            SPUtils.putParam(Constant.ctx, "source_type", "2");//facebook渠道
            SPUtils.putParam(Constant.ctx, "kochava_source", adgroupName);//kochava渠道
        } catch (JSONException e) {
            Log.i(TAG, "非facebook渠道===");
        }
    }

    /**
     * 校验Map
     *
     * @param params 参数
     */
    public static void checkMap(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            value = value == null ? "" : value;
            // Replacing the value of a key already present is not a structural change, so the
            // iteration continues; {"a": null} becomes {"a": ""}.
            params.put(key, value);
        }
    }

    /**
     * 显示吐丝消息
     *
     * @param msg 需要显示的消息
     */
    public static void toast(String msg) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(Constant.ctx, msg, Toast.LENGTH_SHORT).show();
    }


}
