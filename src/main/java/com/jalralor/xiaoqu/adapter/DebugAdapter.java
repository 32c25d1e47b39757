/*
 * Lists the entries of the debug_array string resource as toggle rows. addId flips a 1-based id
 * (position plus one) in a list of checked ids. getView draws the checked or unchecked radio icon
 * by testing whether that id is in the list.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

import java.util.ArrayList;
import java.util.List;

public class DebugAdapter extends PinBaseAdapter {
    private String[] strings;
    /**
     * Holds 1-based ids, so row 0 is stored as 1.
     */
    private List<Integer> ids;

    public DebugAdapter() {
        ids = new ArrayList<Integer>();
        strings = PinApplication.getApp().getResources().getStringArray(R.array.debug_array);
    }
    
    @Override
    public int getCount() {
        return strings.length;
    }

    /**
     * Toggles the selection. For example, tapping position 2 removes id 3 if it is present and
     * otherwise appends it; because each call either adds or removes, an id appears at most once.
     */
    public void addId(int position) {
        boolean isAdd = false;
        final int selectId = position + 1;
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            if (selectId == id) {
                isAdd = true;
                ids.remove(i);
            }
        }
        if (!isAdd) {
            ids.add(selectId);
        }
        notifyDataSetChanged();
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller appear in the next redraw.
     */
    public List<Integer> getCheckedIds() {
        return ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_debug, null);
        }
        TextView itemDebugTextView = (TextView) convertView.findViewById(R.id.itemDebugTextView);
        boolean isAdd = false;
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            // Converts the stored 1-based id back to a 0-based position before comparing.
            if (position == id - 1) {
                isAdd = true;
            }
        }
        if (isAdd) {
            itemDebugTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, PinApplication.getApp()
                    .getResources().getDrawable(R.drawable.ic_radio_checked), null);
        } else {
            itemDebugTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, PinApplication.getApp()
                    .getResources().getDrawable(R.drawable.ic_radio_check), null);
        }
        itemDebugTextView.setText(strings[position]);
        return convertView;
    }
}
