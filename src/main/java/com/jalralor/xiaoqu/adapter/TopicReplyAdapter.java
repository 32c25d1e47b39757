/*
 * Backs a list of replies to a topic, with two row kinds. A reply whose replyId is 0 gets an empty
 * placeholder layout with nothing bound, and any other reply gets the full reply row. getView
 * binds the avatar, name, content, time and the quoted reply being answered. It wires the reply
 * and delete buttons to report (position, view id) to the listener set through
 * setItemInnerListenser. The delete button appears only on replies written by the signed-in user
 * known to UserManager_.
 */
package com.jalralor.xiaoqu.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.ReplyInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;

import java.util.ArrayList;
import java.util.List;

public class TopicReplyAdapter extends PinBaseAdapter {

    private List<ReplyInfo> mReplyInfos;
    /**
     * getViewTypeCount returns TYPE_COUNT, so ListView keeps a separate recycle pool per type and
     * a convertView always matches its row's type.
     */
    private final int HEADER_TYPE = 0;
    private final int REPLY_TYPE = 1;
    private final int TYPE_COUNT = 2;
    /**
     * May be null; the click handlers check it before each call.
     */
    IItemInnerClickListenser mListenser;

    public TopicReplyAdapter() {
        mReplyInfos = new ArrayList<ReplyInfo>();
    }

    public void addAll(List<ReplyInfo> replyInfos) {
        if (replyInfos != null) {
            mReplyInfos.addAll(replyInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the row and refreshes; the position must be valid, since List.remove throws
     * otherwise.
     */
    public void remove(int position) {
        if (mReplyInfos != null) {
            mReplyInfos.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan for the index of the reply with this id; returns 0 when none matches. For
     * example, ids [0, 7, 9] and id 9 give 2.
     */
    public int getPositionById(long id) {
        for (int i = 0; i < mReplyInfos.size(); i++) {
            if (id == mReplyInfos.get(i).replyId) {
                return i;
            }
        }
        return 0;
    }

    public void setItemInnerListenser(IItemInnerClickListenser l) {
        mListenser = l;
    }

    @Override
    public int getCount() {
        return mReplyInfos.size();
    }

    @Override
    public ReplyInfo getItem(int position) {
        return mReplyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).replyId;
    }

    @Override
    public int getItemViewType(int position) {
        // A replyId of 0 marks the placeholder row, so the type depends on the data, not on
        // position.
        return getItemId(position) == 0 ? HEADER_TYPE : REPLY_TYPE;
    }

    public void delete(int position) {
        mReplyInfos.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The type is read before the null check so that inflation and binding take the same
        // branch.
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case HEADER_TYPE:
                    convertView = mInflater
                            .inflate(R.layout.item_reply_empty, null);
                    break;
                case REPLY_TYPE:
                    convertView = mInflater.inflate(R.layout.item_topic_reply, null);
                    holder.userHeaderImage = (RoundedImageView) convertView.findViewById(R.id.userHeaderImage);
                    holder.userName = (TextView) convertView.findViewById(R.id.userName);
                    holder.reply = (TextView) convertView.findViewById(R.id.reply);
                    holder.delete = (TextView) convertView.findViewById(R.id.delete);
                    holder.createDate = (TextView) convertView.findViewById(R.id.createDate);
                    holder.content = (TextView) convertView.findViewById(R.id.content);

                    holder.replyView = convertView.findViewById(R.id.replyView);
                    holder.replyToUserName = (TextView) convertView.findViewById(R.id.replyToUserName);
                    holder.replyToContent = (TextView) convertView.findViewById(R.id.replyToContent);
                    break;
            }
            // Set for both types; a header holder keeps all its fields null, and only REPLY_TYPE
            // reads them.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case REPLY_TYPE:
                ReplyInfo replyInfo = getItem(position);
                // Expects every non-header reply to carry a userInfo.
                ImageLoaderUtils.displayImage(replyInfo.userInfo.avatar, holder.userHeaderImage);
                holder.userName.setText(replyInfo.userInfo.nickName);
                // isForbidden == 1 shows the content wrapped in dashes, in monospace italic and
                // grey, with the reply button hidden. The else branch restores typeface, colour
                // and visibility because the row may be recycled from a forbidden one.
                if (replyInfo.isForbidden == 1) {
                    holder.reply.setVisibility(View.GONE);
                    holder.content.setText("---" + replyInfo.content + "---");
                    holder.content.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                    holder.content.setTextColor(Res.getColor(R.color.item_description_color));
                } else {
                    holder.content.setTextColor(Res.getColor(R.color.item_title_color));
                    holder.content.setTypeface(Typeface.DEFAULT);
                    holder.content.setText(replyInfo.content);
                    holder.reply.setVisibility(View.VISIBLE);
                    // A new listener is made on each bind and captures this position, so the
                    // callback reports the row currently shown.
                    holder.reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListenser != null) {
                                mListenser.onClick(position, R.id.reply);
                            }
                        }
                    });
                }
                // Compares the author's id with the signed-in user's id; with no user, delete
                // stays hidden.
                final UserInfo userInfo = UserManager_.getInstance_(PinApplication.getApp()).getUserInfo();
                if (userInfo != null && replyInfo.userInfo.userInfoId == userInfo.userInfoId) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListenser != null) {
                                mListenser.onClick(position, R.id.delete);
                            }
                        }
                    });
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
                holder.createDate.setText(replyInfo.createTime);
                ReplyInfo replyTo = replyInfo.replyTo;
                // replyView holds the quoted parent reply and is hidden when this reply answers no
                // one.
                if (replyTo != null) {
                    holder.replyToUserName.setText(replyTo.userInfo.nickName);
                    holder.replyToContent.setText(replyTo.content);
                    holder.replyView.setVisibility(View.VISIBLE);
                } else {
                    holder.replyView.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Fields are filled only for REPLY_TYPE rows.
     */
    static class ViewHolder {
        public TextView reply;
        public TextView delete;
        public RoundedImageView userHeaderImage;
        public TextView userName;
        public TextView createDate;
        public TextView content;

        public TextView replyToUserName;
        public TextView replyToContent;
        public View replyView;
    }
}
