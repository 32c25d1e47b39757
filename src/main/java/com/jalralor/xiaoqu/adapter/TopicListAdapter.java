/*
 * Backs a list of forum topics. The constructor and addAll copy TopicInfo items into a private
 * list. getView inflates or reuses a row, caches its four text views in a ViewHolder tag, then
 * fills in the title, forum name, update time and reply count. The forum-name line shows only when
 * the topic has a bbsInfo and setShowTopicName has not turned it off.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.TopicInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends PinBaseAdapter {
	/**
	 * Callers' lists are copied in and never kept, so later changes to them don't reach the
	 * adapter.
	 */
	private List<TopicInfo> mBbsInfos = new ArrayList<TopicInfo>();
	private boolean mShowTopicName = true;

	public TopicListAdapter(List<TopicInfo> bbsInfos) {
		if (bbsInfos != null) {
			mBbsInfos.addAll(bbsInfos);
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so the change shows only on rows bound after it.
	 */
	public void setShowTopicName(boolean showTopicName) {
		this.mShowTopicName = showTopicName;
	}

	public void addAll(List<TopicInfo> bbsInfos) {
		if (mBbsInfos != null) {
			mBbsInfos.addAll(bbsInfos);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		if (mBbsInfos != null) {
			mBbsInfos.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBbsInfos == null ? 0 : mBbsInfos.size();
	}

	@Override
	public TopicInfo getItem(int position) {
		return mBbsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).topicId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_circle_topic_list, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicInfo topicInfo = getItem(position);
		holder.title.setText(topicInfo.title);
		// Both branches set visibility because a recycled row may still carry the previous topic's
		// state.
		if (topicInfo.bbsInfo != null && mShowTopicName) {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(topicInfo.bbsInfo.bbsName);
		} else {
			holder.description.setVisibility(View.GONE);
		}
		holder.date.setText(topicInfo.updateTime);
		holder.reply.setText(Res.getString(R.string.topic_list_reply_count, topicInfo.replyCount));
		return convertView;
	}

	static class ViewHolder {
		public TextView title;
		public TextView description;
		public TextView date;
		public TextView reply;
	}
}
