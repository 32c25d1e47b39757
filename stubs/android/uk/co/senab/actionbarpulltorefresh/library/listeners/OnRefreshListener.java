/*
 * Stand-in for the ActionBar-PullToRefresh library: told when a pull starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** @param view the pulled child */
    void onRefreshStarted(View view);
}
