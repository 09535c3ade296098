/*
 * Static readers of device facts for the SDK: Android ID, first IPv4 address, screen size, SIM
 * operator name and OS release. None of them keeps state. getAndroidId reads through Constant.ctx,
 * while the others use the Context they are given. The String readers return an empty string
 * instead of null, so callers can pass the results on without null checks.
 */
package com.zenvetro.sdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.zenvetro.sdk.constant.Constant;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息
 */
public class PhoneManager {
    private static final String TAG = "SDK***PhoneManager";

    /**
     * 设备号: the ANDROID_ID of Constant.ctx, "" when there is none.
     */
    public static String getAndroidId() {
        String id = Settings.Secure.getString(Constant.ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The first IPv4 address that is not a loopback address, "" when there is none.
     */
    public static String getIP(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces are found, which ends the
            // loop at once.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Loopback and IPv6 addresses are skipped. The first match in enumeration
                    // order wins, so with Wi-Fi and mobile data both up, the result is whichever
                    // interface the system lists first.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket failure is only logged and then falls through to the same empty result as
            // having no address.
            Log.e(TAG, "getIP: ", e);
        }
        return "";
    }

    /**
     * 屏幕宽高 in pixels
     */
    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize reports the display's usable size, which can be smaller than the physical screen
        // where system bars take space.
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * SIM卡运营商名称, "" without a SIM card.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * Android系统版本号
     */
    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
