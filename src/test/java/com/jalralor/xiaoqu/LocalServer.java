package com.jalralor.xiaoqu;

import com.jalralor.stubserver.StubServer;

/**
 * One server stand-in per test JVM (class loader), started before the app's Server class reads
 * the "xiaoqu.server" setting.
 */
public class LocalServer {

    private static StubServer sServer;

    public static synchronized StubServer get() {
        if (sServer == null) {
            try {
                sServer = StubServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("xiaoqu.server", sServer.baseUrl());
        }
        return sServer;
    }
}
