package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.adapter.ChooseCityAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.SearchBox;
import com.jalralor.xiaoqu.network.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ChooseCommunityTest {

    private final Start mHost = new Start();

    @Before
    public void noCommunityYet() {
        LocalServer.get();
        Preferences.setIsNeedGuide(false);
        Preferences.setGuideMain(false);
        Preferences.setCommunityId(0);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void communityFoundBySearchBecomesTheAppsCommunity() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity cities = mHost.settle();
        assertTrue(cities instanceof ChooseCityActivity);
        ListView list = ((StickyListHeadersListView) cities.findViewById(R.id.ChooseCityListView)).getWrappedList();
        ChooseCityAdapter adapter = (ChooseCityAdapter) ((StickyListHeadersListView) cities
                .findViewById(R.id.ChooseCityListView)).getAdapter();
        int beijing = 1;
        while (!"北京".equals(adapter.getItem(beijing).name)) {
            beijing++;
        }
        list.performItemClick(null, beijing, 0);

        Activity communities = mHost.settle();
        assertTrue(communities instanceof ChooseCommunityActivity);
        ((SearchBox) communities.findViewById(R.id.SearchBox)).setText("望京");
        mHost.settle();
        ListView found = (ListView) communities.findViewById(R.id.ChooseCommunityListView);
        assertEquals("望京花园", ((com.jalralor.xiaoqu.entity.CommunityInfo) found.getAdapter().getItem(0)).name);
        found.performItemClick(null, 0, 0);

        Activity main = mHost.settle();
        assertTrue(main instanceof MainActivity);
        assertEquals("望京花园", ((TextView) ((MainActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals(1, Preferences.getCommunityId());
        assertEquals(110100, Preferences.getCityId());
        JSONObject common = new JSONObject(new String(Server.getRequestData(null), "UTF-8")).getJSONObject("common");
        assertEquals(1, common.getLong("comId"));
    }
}
