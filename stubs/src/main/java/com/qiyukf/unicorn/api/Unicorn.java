/* Stand-in for NetEase Qiyu's customer-service SDK (outside code that can't be had here): it remembers the app key it
   is started with and prints it and the visitor's info it is given. */
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    private static String sAppKey;

    public static boolean init(Context context, String appKey) {
        sAppKey = appKey;
        System.out.println("[Qiyu stand-in] init appKey=" + appKey);
        return appKey != null && appKey.length() > 0;
    }

    public static boolean setUserInfo(YSFUserInfo userInfo) {
        if (sAppKey == null) {
            return false;
        }
        System.out.println("[Qiyu stand-in] userId=" + userInfo.userId + " data=" + userInfo.data);
        return true;
    }
}
