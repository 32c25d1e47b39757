package com.jalralor.xiaoqu.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.Request;
import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.entity.UserInfo;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Before
    public void setUp() {
        LocalServer.get();
    }

    @Test
    public void communitySearchReturnsMatchesOfTheCity() {
        HttpResult result = Server.searchCommunity("望京", 0, 110100, 39.99, 116.47);
        assertEquals(200, result.code);
        List<CommunityInfo> found = (List<CommunityInfo>) result.data;
        assertEquals(1, found.size());
        assertEquals("望京花园", found.get(0).name);
        assertEquals(0, ((List<?>) Server.searchCommunity("望京", 0, 310100, 31.2, 121.4).data).size());
    }

    @Test
    public void refusalReachesCallerWithItsStatusAndText() {
        HttpResult result = Server.orderSmscode("12345");
        assertEquals(1001, result.code);
        assertEquals("手机号码格式不正确", result.message);
    }

    @Test
    public void requestThrowsServerExceptionWithText() throws Exception {
        try {
            new Request<UserInfo>(UserInfo.class).path("/user/info")
                    .param("phone", "13900000000").param("passwd", "secret1").post();
            fail();
        } catch (ServerException e) {
            assertEquals("手机号或密码错误", e.getMessage());
        }
    }

    @Test
    public void unreachableNetworkGivesMinusTwo() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        HttpResult result = HttpConnects.getData("http://127.0.0.1:" + port + "/community/search",
                Server.getRequestData(new JSONObject()), null);
        assertEquals(-2, result.code);
    }
}
