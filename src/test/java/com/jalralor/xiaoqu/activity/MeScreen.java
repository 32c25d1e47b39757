package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.manager.UserManager_;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** What the account and Me-screen tests share: the community chosen, nobody logged in, the Me screen from the launcher. */
abstract class MeScreen {

    final Start mHost = new Start();
    Activity mFront;
    int mLogStart;

    @Before
    public void communityChosenNobodyLoggedIn() {
        Start.communityChosen();
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).clearUserInfo();
        mLogStart = LocalServer.get().log().size();
    }

    @After
    public void tearDown() {
        mHost.close();
        // the app's user lives on in memory across tests
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).clearUserInfo();
    }

    /** From the launcher to the Me screen. */
    Activity host() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        shadowOf(mHost.settle()).clickMenuItem(R.id.action_host);
        Activity host = mHost.settle();
        assertTrue(host instanceof HostActivity);
        return host;
    }

    /** Settles, again while background work has not yet given what the test waits for. */
    Activity until(Callable<Boolean> done) throws Exception {
        mFront = mHost.settle();
        for (int i = 0; i < 5 && !done.call(); i++) {
            mFront = mHost.settle();
        }
        return mFront;
    }

    /** How many lines the stand-in logged with the text since the test began. */
    int logged(String text) {
        int n = 0;
        List<String> log = LocalServer.get().log();
        for (String line : log.subList(mLogStart, log.size())) {
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }
}
