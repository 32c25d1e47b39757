/*
 * A list item built from the comment digest layout, with a chainable setter that sets its rating
 * bar progress.
 */
package com.jalralor.lib.widget;

import android.widget.RatingBar;

import com.jalralor.xiaoqu.R;

public class CommentDigestListItem extends ListItem {

	public CommentDigestListItem() {
		super(R.layout.widget_comment_digest_list_item);
	}
	
	public CommentDigestListItem setRating(int progress) {
		RatingBar rating = (RatingBar) findViewById(R.id.rating);
		if (rating != null) {
			rating.setProgress(progress);
		}
		return this;
	}
}
