package com.jalralor.xiaoqu.event;

/**
 * tab之间tab切换
 */
public class SwitchMainView {
    public int mView;

    /**
     * Identifies the target tab. It is stored as passed, without validation.
     */
    public SwitchMainView(int view) {
        mView = view;
    }
}
