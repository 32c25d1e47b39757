/*
 * Carries a force-refresh flag and a pager number; BroadcastFragment acts on it only when the
 * pager is 3.
 */
package com.jalralor.xiaoqu.event;

/**
 * 刷新tab
 */
public class UpdateEvent {
    public boolean mForceUpdate;
    public int mPager;

    public UpdateEvent(boolean forceUpdate, int pager) {
        mForceUpdate = forceUpdate;
        mPager = pager;
    }
}
