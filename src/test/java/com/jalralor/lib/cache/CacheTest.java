/*
 * Checks Cache's expiry and eviction through its static methods, moving Robolectric's clock
 * instead of waiting. Each test starts from an emptied cache.
 */
package com.jalralor.lib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Before
    public void setUp() {
        Cache.getCache().clear();
    }

    @Test
    public void entryLivesTenMinutes() {
        Cache.put("shops", "list");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(599));
        assertEquals("list", Cache.get("shops"));
        // 599 seconds keep the entry, and one more, 600 in all, drops it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(Cache.get("shops"));
    }

    @Test
    public void fullCacheDropsLeastRecentlyUsed() {
        for (int i = 0; i < 10; i++) {
            Cache.put("k" + i, i);
        }
        // Reading k0 makes it recent, so the eleventh put evicts k1 and the size stays ten.
        Cache.get("k0");
        Cache.put("k10", 10);
        assertEquals(0, Cache.get("k0"));
        assertNull(Cache.get("k1"));
        assertEquals(10, Cache.get("k10"));
        assertEquals(10, Cache.getCache().size());
    }

    @Test
    public void fullCacheDropsExpiredBeforeRecent() {
        for (int i = 0; i < 9; i++) {
            Cache.put("old" + i, i);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(300));
        Cache.put("young", "y");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(300));
        // The nine old entries are now 600 seconds old and expired, so this put drops them but
        // keeps young, leaving two.
        Cache.put("new", "n");
        assertEquals("y", Cache.get("young"));
        assertEquals("n", Cache.get("new"));
        assertEquals(2, Cache.getCache().size());
    }
}
