package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages: text and time. Pages are appended with add.
 */
public class MessageAdapter extends PinBaseAdapter {
	private List<MessageInfo> mMessageInfos;

	/**
	 * A null page (a failed or empty load, as MessageActivity passes it) adds nothing.
	 */
	public MessageAdapter(List<MessageInfo> messageInfos) {
		mMessageInfos = new ArrayList<MessageInfo>();
		add(messageInfos);
	}

	public void add(List<MessageInfo> messageInfos) {
		if (messageInfos != null) {
			mMessageInfos.addAll(messageInfos);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mMessageInfos.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return mMessageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).msgId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
		}
		MessageInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.item_message_content)).setText(info.content);
		((TextView) convertView.findViewById(R.id.item_message_time)).setText(info.createTime);
		return convertView;
	}
}
