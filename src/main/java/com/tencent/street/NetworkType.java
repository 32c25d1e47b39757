/*
 * Sorts the active connection into the codes listed below, using the application context held by
 * StreetView. Wi-Fi and no-network cases come from the network type, and mobile connections are
 * told apart by the APN name from getExtraInfo.
 */
package com.tencent.street;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 移动网络类型
 */
public class NetworkType
{

    /** APN URI */
    public static Uri preferApnUri;

    static
    {
        // Parsed once when the class loads.
        preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    }

    /**
     * 获取当前网络类型
     * 
     * @return 0:无网络,1:cmwap,2:uniwap,3:3gwap,4:ctwap,5:wifi,6:其他
     */
    public static int getNetworkType()
    {
        // The result stays 6 for mobile networks with a missing or unmatched APN name and for any
        // type other than Wi-Fi or mobile.
        int ret = 6;
        ConnectivityManager connectivityManager = (ConnectivityManager) StreetView
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfoActivity = connectivityManager
                .getActiveNetworkInfo();
        // A missing active network and one that is not available both count as 0.
        if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable())
        {
            ret = 0;
        } else
        {
            int type = mobNetInfoActivity.getType();
            if (type == ConnectivityManager.TYPE_WIFI)
            {
                ret = 5;
                Logger2.logDebug("联网方式 wifi");
            } else if (type == ConnectivityManager.TYPE_MOBILE)
            {
                String netMode = mobNetInfoActivity.getExtraInfo();
                if (!StringHelper.isEmpty(netMode))
                {
                    // Names match ignoring case, so CMWAP and cmwap both give 1.
                    if (netMode.equalsIgnoreCase("cmwap"))
                    {
                        Logger2.logDebug("联网方式 cmwap");
                        ret = 1;
                    } else if (netMode.equalsIgnoreCase("3gwap"))
                    {
                        Logger2.logDebug("联网方式 3gwap");
                        ret = 3;
                    } else if (netMode.equalsIgnoreCase("uniwap"))
                    {
                        Logger2.logDebug("联网方式 uniwap");
                        ret = 2;
                    } else if (netMode.equalsIgnoreCase("ctwap"))
                    {
                        ret = 4;
                    }
                } else
                {
                    Logger2.logDebug("联网方式 未知");
                }
            } else
            {
                Logger2.logDebug("联网方式 未知");
            }
        }
        return ret;
    }

}
