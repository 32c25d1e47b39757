package com.jalralor.xiaoqu;

import com.jalralor.lib.network.Request;
import com.jalralor.stubserver.StubServer;
import com.jalralor.xiaoqu.entity.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

    /** The stand-in's log lines that start so. */
    public static List<String> logged(String start) {
        List<String> out = new ArrayList<String>();
        for (String line : get().log()) {
            if (line.startsWith(start)) {
                out.add(line);
            }
        }
        return out;
    }

    /** How many requests to that path the stand-in has had. */
    public static int sent(String path) {
        return logged("POST " + path + " ").size();
    }

    /** The last SMS code the stand-in logged as sent to the phone. */
    public static String smsCode(String phone) {
        String code = null;
        for (String line : get().log()) {
            if (line.startsWith("SMS " + phone + " ")) {
                code = line.substring(line.length() - 6);
            }
        }
        return code;
    }

    /** A new user of that phone, registered through the app's own requests (not logged in here). */
    public static UserInfo register(String phone, String nickName) throws IOException {
        new Request().path("/user/reg/get_sms").param("phone", phone).post();
        new Request().path("/user/reg/verify_sms").param("phone", phone).param("code", smsCode(phone)).post();
        return new Request<UserInfo>(UserInfo.class).path("/user/register").param("phone", phone)
                .param("nickName", nickName).param("avatar", "").param("address", "").param("passwd", "secret1")
                .post();
    }

    /** The user of that phone as the server logs it in, registered first when it is new. */
    public static UserInfo user(String phone, String nickName) throws IOException {
        try {
            return new Request<UserInfo>(UserInfo.class).path("/user/info").param("phone", phone)
                    .param("passwd", "secret1").post();
        } catch (IOException unknown) {
            return register(phone, nickName);
        }
    }
}
