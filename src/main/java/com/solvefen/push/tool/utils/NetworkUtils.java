/*
 * Reports on the device's active network through ConnectivityManager.getActiveNetworkInfo: whether
 * it is available, whether it is Wi-Fi, whether it is roaming, and its type name or extra info
 * text. The methods share no state, and each one asks the system again on every call. Only
 * isNetworkConnected and isWiFi check for a null context; the other methods need a non-null one.
 */
package com.solvefen.push.tool.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {


    /**
     * 判断联网
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Uses isAvailable(), which says whether connectivity is possible, unlike the
        // isConnected() check in IsRoaming.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断是否是国内
     *
     * @param context
     * @return
     */
    public static String IsRoaming(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network and a connected network that is not roaming both give "1"; only a
        // connected roaming network gives "0".
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            boolean isRoaming = activeNetInfo.isRoaming();
            if (isRoaming) {
                return "0";
            }else {
                return "1";
            }
        }else {
            return "1";
        }
    }

    public static String getNetworkTypeName(Context context) {


        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();


        // Callers get this empty string when there is no active network; getRequestNetType returns
        // null in that case instead.
        String str = "";
        if (info == null) {
            // Null == there is no active network
        } else {
            String extraInfo = info.getExtraInfo();
            if (extraInfo != null && extraInfo.length() > 0) {
                str = extraInfo;
            } else {
                str = info.getTypeName(); // may return "WIFI" or "MOBILE"
            }
        }
        // Example return values: "WIFI", "cmwap", "cmnet"
        return str;
    }

    public static boolean NetIsAvailableCMCC(Context context) {
        boolean isCMCC = false;

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // With no active network, isCMCC stays false.
        if (info != null) {
            // any available non-WiFi network counts
            if (info.isAvailable() && info.getType() != ConnectivityManager.TYPE_WIFI) {
                isCMCC = true;
            }
        }
        return isCMCC;
    }

    public static String getRequestNetType(Context context) {
        String str = null;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                // getExtraInfo() can itself return null, so an available network does not
                // guarantee a non-null result.
                str = info.getExtraInfo();
            }
        }
        return str;
    }

    public static boolean isWiFi(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Only TYPE_WIFI gives true, and mobile, Ethernet or any other type gives false;
                // the connection state is not checked.
                switch (mNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }


}
