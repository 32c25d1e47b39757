/*
 * Item that shows a rating bar; setRating writes the value as the bar's progress and does nothing
 * if the layout has no rating view.
 */
package com.jalralor.xiaoqu.widget;

import android.widget.RatingBar;

import com.jalralor.xiaoqu.R;

public class CommentDigestListItem extends ListItem {

    public CommentDigestListItem() {
        super(R.layout.widget_comment_digest_list_item);
    }

    public CommentDigestListItem setRating(int rating) {
        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
        if (ratingBar != null) {
            ratingBar.setProgress(rating);
        }
        return this;
    }
}
