/*
 * Fetches a shop's menu list from Server.queryMenus in the caller's thread, throwing
 * PinHttpException on any non-200 code; the caller handles threading and the exception.
 */
package com.jalralor.xiaoqu.model;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.entity.MenuInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.List;

public class Menu {

    public static List<MenuInfo> getMenuInfo(long shopId) throws PinHttpException {
        HttpResult result = Server.queryMenus(shopId);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (List<MenuInfo>) result.data;
    }
}
