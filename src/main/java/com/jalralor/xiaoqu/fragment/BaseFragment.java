/*
 * Registers with EventBusUtils in onAttach and unregisters in onDetach, so each subclass is
 * registered exactly while it is attached to an activity.
 */
package com.jalralor.xiaoqu.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalralor.lib.utils.EventBusUtils;

/**
 * 所有fragment的base类
 */
public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBusUtils.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBusUtils.unregister(this);
    }

}
