/*
 * Stand-in for StickyListHeaders 1.x (the old package, served by no registry). A plain ListView:
 * the rows show, section headers are not drawn. Its one caller, controls/ViewBroadcast, is used
 * by no screen.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
