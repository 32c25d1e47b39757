/*
 * Robolectric tests that call Server, Request and HttpConnects directly against LocalServer. They
 * cover a community search limited to a city, a refusal arriving in HttpResult with its code and
 * text, and a ServerException carrying the server's message. They also cover an HttpException for
 * an unknown path, and two overlapping requests with the same body to different paths each getting
 * their own typed answer.
 */
package com.jalralor.xiaoqu.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.Request;
import com.jalralor.lib.network.exception.HttpException;
import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.entity.AlertInfo;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.entity.UserInfo;

import java.io.IOException;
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
        // Calls LocalServer.get before each test; the returned instance is not kept.
        LocalServer.get();
    }

    @Test
    public void communitySearchReturnsMatchesOfTheCity() {
        // The same keyword finds one community under city 110100 and none under 310100, so matches
        // are limited to the given city.
        HttpResult result = Server.searchCommunity("望京", 0, 110100, 39.99, 116.47);
        assertEquals(200, result.code);
        // On success data holds the matches; the cast to List<CommunityInfo> is unchecked.
        List<CommunityInfo> found = (List<CommunityInfo>) result.data;
        assertEquals(1, found.size());
        assertEquals("望京花园", found.get(0).name);
        assertEquals(0, ((List<?>) Server.searchCommunity("望京", 0, 310100, 31.2, 121.4).data).size());
    }

    @Test
    public void refusalReachesCallerWithItsStatusAndText() {
        // An invalid phone number comes back as code 1001 with the server's text in message rather
        // than as an exception.
        HttpResult result = Server.orderSmscode("12345");
        assertEquals(1001, result.code);
        assertEquals("手机号码格式不正确", result.message);
    }

    @Test
    public void requestThrowsServerExceptionWithText() throws Exception {
        try {
            // post throws ServerException for this refusal; fail makes a normal return fail the
            // test.
            new Request<UserInfo>(UserInfo.class).path("/user/info")
                    .param("phone", "13900000000").param("passwd", "secret1").post();
            fail();
        } catch (ServerException e) {
            assertEquals("手机号或密码错误", e.getMessage());
        }
    }

    @Test(expected = HttpException.class)
    public void aBadAnswerThrowsHttpException() throws Exception {
        // The path has no handler, so getData must throw HttpException, as the annotation expects.
        HttpConnects.getData(Server.URL_DATA_BASE + "/no/such/path", Server.getRequestData(new JSONObject()), null);
    }

    @Test
    public void overlappingRequestsWithOneBodyToTwoPathsGetTheirOwnAnswers() throws Exception {
        // Each thread writes only its own slot, and stores a caught IOException there in place of
        // an answer so the asserts reveal it.
        final Object[] answers = new Object[2];
        Thread boards = new Thread() {
            public void run() {
                try {
                    answers[0] = Server.bbsList();
                } catch (IOException e) {
                    answers[0] = e;
                }
            }
        };
        Thread switches = new Thread() {
            public void run() {
                try {
                    answers[1] = Server.settingsSwitch();
                } catch (IOException e) {
                    answers[1] = e;
                }
            }
        };
        // The stand-in serves under its own lock: while it is held here, both requests (each only
        // the common block) are sent and wait for their answers together.
        synchronized (LocalServer.get()) {
            boards.start();
            switches.start();
            // Polls every 10 ms while still holding the lock until both threads are WAITING; only
            // after the block exits are both requests answered.
            while (boards.getState() != Thread.State.WAITING || switches.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }
        // join also makes the slots written by the threads visible to this thread.
        boards.join();
        switches.join();
        // Each path got its own type: a list for the boards and an AlertInfo for the switches.
        assertTrue(answers[0] instanceof List);
        assertTrue(answers[1] instanceof AlertInfo);
    }
}
