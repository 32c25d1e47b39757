/*
 * Checks how the app picks its community from a fresh start, with no community chosen and a
 * network location set. The start screen leads to the city chooser, a city opens the community
 * chooser, and a picked row opens MainActivity. That pick stores the community and city ids in
 * Preferences and sets comId in the request data read from Server. The same chooser is reopened
 * from the main screen's title to change community, to page a long nearby list, and to run with no
 * location fix. mHost launches the screens and settle returns the one in front; tearDown closes
 * it.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.adapter.ChooseCityAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.AutoLoadListView;
import com.jalralor.xiaoqu.controls.SearchBox;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ChooseCommunityTest {

    /**
     * Holds the launched screens for one test and is closed after it.
     */
    private final Start mHost = new Start();

    @Before
    public void noCommunityYetInWangjing() {
        LocalServer.get();
        // Gives the location manager a network fix before any screen starts, so the nearby search
        // has a position.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.997);
        here.setLongitude(116.471);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Guides off and community id 0, so the start screen goes to the city chooser and not to
        // the main screen.
        Preferences.setIsNeedGuide(false);
        Preferences.setGuideMain(false);
        Preferences.setCommunityId(0);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void nearbyOrSearchedCommunityBecomesTheAppsCommunity() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity cities = mHost.settle();
        assertTrue(cities instanceof ChooseCityActivity);
        // Picks 北京 in the city list and returns the community chooser it opens.
        Activity communities = communitiesOf(cities, "北京");
        assertTrue(communities instanceof ChooseCommunityActivity);
        ListView found = (ListView) communities.findViewById(R.id.ChooseCommunityListView);
        // The first two nearby rows, in the order the server returns them for this fix.
        assertEquals("望京花园", ((CommunityInfo) found.getAdapter().getItem(0)).name);
        assertEquals("建外小区", ((CommunityInfo) found.getAdapter().getItem(1)).name);
        ((SearchBox) communities.findViewById(R.id.SearchBox)).setText("中关村");
        mHost.settle();
        // Typing into the SearchBox runs a search; after settle the first row is the match.
        assertEquals("中关村南区", ((CommunityInfo) found.getAdapter().getItem(0)).name);
        // the keyboard's search key sends the same search again: its rows replace the ones shown
        int rows = found.getAdapter().getCount();
        ((EditText) communities.findViewById(R.id.ViewCommonEditBoxEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        mHost.settle();
        assertEquals(rows, found.getAdapter().getCount());
        // Picking row 0 closes the chooser and opens MainActivity.
        found.performItemClick(null, 0, 0);

        Activity main = mHost.settle();
        assertTrue(main instanceof MainActivity);
        TextView title = (TextView) ((MainActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("中关村南区", title.getText().toString());
        // The pick stores community 3 in city 110100, and the request check shows the choice
        // reaches the network layer, not only the preferences.
        assertEquals(3, Preferences.getCommunityId());
        assertEquals(110100, Preferences.getCityId());
        assertEquals(3, comIdOfNextRequest());

        // the title changes it again, back on the same main screen, its life tab seen before
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        mHost.settle();
        title.performClick();
        communities = mHost.settle();
        assertTrue(communities instanceof ChooseCommunityActivity);
        ((SearchBox) communities.findViewById(R.id.SearchBox)).setText("建外");
        mHost.settle();
        ((ListView) communities.findViewById(R.id.ChooseCommunityListView)).performItemClick(null, 0, 0);
        // Changing from the title returns to the same MainActivity instance, not a new one.
        assertEquals(main, mHost.settle());
        assertEquals("建外小区", title.getText().toString());
        assertEquals(2, comIdOfNextRequest());
        // back on the life tab its category cards are loaded again, each once
        pager.setCurrentItem(0);
        // Leaving tab 1 and coming back reloads it for the new community.
        pager.setCurrentItem(1);
        mHost.settle();
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.communityParent);
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // add returns false on a repeated title, so each card title must appear once; an empty
            // set would mean no cards loaded.
            assertTrue(titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.card_title)).getText().toString()));
        }
        assertFalse(titles.isEmpty());

        // Shanghai's nearby list holds more than a page: the list's end loads the next one
        Preferences.setTempCityId(310100);
        for (int i = 1; i <= 21; i++) {
            Server.addCommunity("嘉定新村" + i, 31.37, 121.25, "嘉定区");
        }
        title.performClick();
        Start.tap(mHost.settle(), "北京");
        communities = communitiesOf(mHost.settle(), "上海");
        AutoLoadListView nearby = (AutoLoadListView) communities.findViewById(R.id.ChooseCommunityListView);
        // Footer views are subtracted so only community rows count; the first page holds 20.
        assertEquals(20, nearby.getAdapter().getCount() - nearby.getFooterViewsCount());
        // Clicking the footer loads the next page, so the rows grow past 20.
        nearby.getFooterView().performClick();
        mHost.settle();
        assertTrue(nearby.getAdapter().getCount() - nearby.getFooterViewsCount() > 20);

        // the app goes while a new location has no fix, which then times out with no screen to ask
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known network location and turning GPS off leaves the new lookup with
        // no fix.
        shadowOf(location).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Tapping the current city 上海 reopens the city chooser; picking 北京 must still open the
        // community chooser with no fix.
        Start.tap(communities, "上海");
        assertTrue(communitiesOf(mHost.settle(), "北京") instanceof ChooseCommunityActivity);
        // The app closes right away, while the lookup still waits, so its timeout later finds no
        // screen.
        mHost.close();
    }

    /** Picks the city in the city chooser; the screen that opens. */
    private Activity communitiesOf(Activity cities, String city) throws Exception {
        // The sticky-header list wraps a plain ListView; clicks go to the wrapped list while row
        // names are read from ChooseCityAdapter.
        ListView list = ((StickyListHeadersListView) cities.findViewById(R.id.ChooseCityListView)).getWrappedList();
        ChooseCityAdapter adapter = (ChooseCityAdapter) ((StickyListHeadersListView) cities
                .findViewById(R.id.ChooseCityListView)).getAdapter();
        // Starts at row 1, skipping row 0, and walks until a row's name matches; the city must be
        // in the list.
        int row = 1;
        while (!city.equals(adapter.getItem(row).name)) {
            row++;
        }
        // The click uses the found row as the position, with id 0.
        list.performItemClick(null, row, 0);
        return mHost.settle();
    }

    private static long comIdOfNextRequest() throws Exception {
        // Parses the bytes Server.getRequestData gives for null as UTF-8 JSON and reads comId from
        // its common object, the community the network layer sends.
        return new JSONObject(new String(Server.getRequestData(null), "UTF-8")).getJSONObject("common").getLong("comId");
    }
}
