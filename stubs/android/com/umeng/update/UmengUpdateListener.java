/*
 * Stand-in for the Umeng update SDK (an update service, not rebuilt): told the result of a check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    /** @param updateStatus 0 update, 1 none, 2 no Wi-Fi, 3 timeout */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
