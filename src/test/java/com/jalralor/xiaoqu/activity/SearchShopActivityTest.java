/*
 * Robolectric tests of the shop search reached from the main screen's life tab: keyword search,
 * the saved history, the map view and voice input. The stored history is reset before each test.
 * lifeTab() launches the app and switches tabs, search() types and presses the search key, and
 * names() reads the result list. Each wait marks the log's size first and settles until a matching
 * request appears after that mark.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.adapter.ShopAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.SearchBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchShopActivityTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosenNoHistory() {
        Start.communityChosen();
        // Resetting the stored history before each test means the history checked later holds only
        // this test's keywords.
        Preferences.saveSearchResult(null);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The main screen on its life tab. */
    private Activity lifeTab() throws Exception {
        int since = LocalServer.get().log().size();
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settleUntil(since, "/card/notice");
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
        // The indicator's first child holds the tab views, and child 1 is the life tab. Its load
        // is confirmed by a /category/list request.
        mHost.settleUntil(since, "/category/list");
        return main;
    }

    /** Types the text into the box (each change searches), then presses the keyboard's search key. */
    private Activity search(Activity screen, String text) throws Exception {
        int since = LocalServer.get().log().size();
        EditText box = (EditText) screen.findViewById(R.id.ViewCommonEditBoxEditText);
        box.setText(text);
        // An empty keyword sends no request, so waiting for one would never end. Only the key
        // press is made, and the screen settles.
        if (text.isEmpty()) {
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            return mHost.settle();
        }
        // Typing already searches, so that request is awaited first. The mark is then moved, so
        // the second wait needs a new request caused by the key press.
        mHost.settleUntil(since, "/shop/search");
        since = LocalServer.get().log().size();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return mHost.settleUntil(since, "/shop/search");
    }

    private static List<String> names(Activity screen) {
        // Unwraps the header adapter to read ShopAdapter's items only, so header and footer views
        // are not counted as shops.
        ShopAdapter shops = (ShopAdapter) ((HeaderViewListAdapter) ((ListView) screen
                .findViewById(R.id.SearchShopListView)).getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < shops.getCount(); i++) {
            out.add(shops.getItem(i).name);
        }
        return out;
    }

    @Test
    public void keywordsHistoryAndMap() throws Exception {
        Activity main = lifeTab();
        main.findViewById(R.id.life_search).performClick();
        Activity screen = mHost.settle();
        assertTrue(screen instanceof SearchShopActivity);

        // an empty keyword sends nothing
        int since = LocalServer.get().log().size();
        search(screen, "");
        assertFalse(Start.logSince(since).contains("/shop/search"));

        search(screen, "火锅");
        assertEquals(Arrays.asList("老街火锅"), names(screen));
        search(screen, "快餐");
        assertEquals(Arrays.asList("好味快餐"), names(screen));

        // the map button shows the results on the map screen
        Menu menu = shadowOf(screen).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_map).isVisible());
        since = LocalServer.get().log().size();
        // Opening the map sends the search again and must bring up the map screen titled "搜索". Two
        // presses of back return past the search screen to the main screen.
        menu.performIdentifierAction(R.id.action_map, 0);
        Activity map = mHost.settleUntil(since, "/shop/search");
        assertTrue(map instanceof ShopListMapActivity);
        assertEquals("搜索", map.getTitle().toString());
        Start.pressBack(map);
        Start.pressBack(mHost.settle());

        // the history, newest first; a tap reruns one
        main.findViewById(R.id.life_search).performClick();
        screen = mHost.settle();
        ListView history = (ListView) screen.findViewById(R.id.SearchHistoryListView);
        // The history is newest first, followed by the clear-history footer. Tapping position 1
        // reruns "火锅", fills the box with it and lists its one shop.
        assertEquals(Arrays.asList("快餐", "火锅", "清除搜索历史"), Start.texts(history, new ArrayList<String>()));
        since = LocalServer.get().log().size();
        history.performItemClick(history.getChildAt(1), 1, 0);
        screen = mHost.settleUntil(since, "/shop/search");
        assertEquals("火锅", ((SearchBox) screen.findViewById(R.id.SearchShopSearchBox)).getText().toString());
        assertEquals(Arrays.asList("老街火锅"), names(screen));
        Start.pressBack(screen);

        // its footer clears it
        main.findViewById(R.id.life_search).performClick();
        screen = mHost.settle();
        history = (ListView) screen.findViewById(R.id.SearchHistoryListView);
        // Tapping the footer at position 2 clears the history. The list hides at once and stays
        // hidden when the screen opens again.
        history.performItemClick(history.getChildAt(2), 2, 0);
        assertFalse(history.isShown());
        Start.pressBack(screen);
        main.findViewById(R.id.life_search).performClick();
        assertFalse(mHost.settle().findViewById(R.id.SearchHistoryListView).isShown());
    }

    /**
     * Searches depth-first for the first view of the given type, checking the view itself before
     * its children. It returns null if none is found.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void voiceFillsTheBoxAndSearchesOnce() throws Exception {
        Activity main = lifeTab();
        main.findViewById(R.id.life_sound).performClick();
        // Voice input is driven by typing into the dialog's text field and clicking its first
        // button.
        Dialog voice = ShadowDialog.getLatestDialog();
        ((EditText) first(voice.getWindow().getDecorView(), EditText.class)).setText("火锅");
        first(voice.getWindow().getDecorView(), Button.class).performClick();
        Activity screen = mHost.settle();
        assertTrue(screen instanceof SearchShopActivity);
        assertEquals("火锅", ((SearchBox) screen.findViewById(R.id.SearchShopSearchBox)).getText().toString());

        // the search screen's own voice button lists each shop once
        screen.findViewById(R.id.search_sound).performClick();
        voice = ShadowDialog.getLatestDialog();
        ((EditText) first(voice.getWindow().getDecorView(), EditText.class)).setText("便利");
        first(voice.getWindow().getDecorView(), Button.class).performClick();
        mHost.settle();
        // Equality with a one-name list proves the shop appears exactly once.
        assertEquals(Arrays.asList("邻家便利店"), names(screen));
    }
}
