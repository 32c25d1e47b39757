package com.jalralor.xiaoqu.fragment;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Base of the main tab fragments. Each receives UpdateEvent through its own onEvent (BaseFragment
 * registers it with the bus). mForceUpdate keeps a forced update until the tab reloads.
 */
public class EventFrameFragment extends BaseFragment {

    protected boolean mForceUpdate;

    protected PullToRefreshLayout mPullToRefreshLayout;
}
