/*
 * Lists comments, one row each with the nickname, the trimmed content and a formatted date. Pages
 * arrive through add, which appends and notifies. clear empties the list without notifying the
 * view. Row ids come from commId.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.lib.utils.DateUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CommentaryInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentaryAdapter extends PinBaseAdapter {
	private List<CommentaryInfo> mCommentaryInfos=new ArrayList<CommentaryInfo>();
	
	/**
	 * Appends and does not check for duplicates; the view refreshes at once.
	 */
	public void add(List<CommentaryInfo> commentaryInfos){
		mCommentaryInfos.addAll(commentaryInfos);
		notifyDataSetChanged();
	}
	
	public CommentaryAdapter() {
	}
	
	/**
	 * The view is not notified here, so it keeps the old rows until the next add or an explicit
	 * notify.
	 */
	public void clear(){
		mCommentaryInfos.clear();
	}

	@Override
	public int getCount() {
		return mCommentaryInfos.size();
	}

	@Override
	public CommentaryInfo getItem(int position) {
		return mCommentaryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).commId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_commentary, null);
			holder = new ViewHolder();
			holder.itemCommentaryNameTextView = (TextView) convertView.findViewById(R.id.itemCommentaryNameTextView);
			holder.itemCommentaryContentTextView = (TextView) convertView.findViewById(R.id.itemCommentaryContentTextView);
			holder.itemCommentaryDateTextView = (TextView) convertView.findViewById(R.id.itemCommentaryDateTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentaryInfo commentaryInfo=getItem(position);
		holder.itemCommentaryNameTextView.setText(commentaryInfo.nickname);	
		// Content is trimmed, so leading and trailing whitespace or blank lines do not show. The
		// date goes through DateUtils.simpleFormat for display.
		holder.itemCommentaryContentTextView.setText(commentaryInfo.content.trim());	
		holder.itemCommentaryDateTextView.setText(DateUtils.simpleFormat(commentaryInfo.date));	
		return convertView;
	}
	
	static class ViewHolder {
		public TextView itemCommentaryNameTextView;
		public TextView itemCommentaryContentTextView;
		public TextView itemCommentaryDateTextView;
	}

}
