/*
 * Shows a mixed list of favorites: shops, group-buy deals, coupons and forum topics. updateData
 * appends to two parallel lists, mTypes holding a raw code (1 shop, 2 groupon, 3 coupon, anything
 * else topic) and mFavorites holding the matching object at the same index; delete and clean keep
 * them aligned. getView maps the code to one of four view types, inflates that type's layout into
 * a shared ViewHolder once, then calls the holder's matching update method. Shop rows also cap the
 * name width to the screen and offer a tap-to-dial button, which need the Activity passed in.
 */
package com.jalralor.xiaoqu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.entity.TopicInfo;
import com.jalralor.xiaoqu.model.Counter;
import com.jalralor.xiaoqu.utils.Const;
import com.jalralor.xiaoqu.utils.PDUtils;
import com.jalralor.xiaoqu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewFavoriteAdapter extends PinBaseAdapter {

    /**
     * Raw type code per row, at the same index as mFavorites; getCount uses this list's size.
     */
    private List<Integer> mTypes = new ArrayList<Integer>();
    /**
     * Untyped so it can hold ShopInfo, GrouponInfo, CouponInfo and TopicInfo; each entry is cast
     * in getView according to its code in mTypes.
     */
    private List mFavorites = new ArrayList();

    /**
     * View type ids differ from the raw codes: code 1 maps to ITEM_TYPE_SHOP 0, code 2 to 1, code
     * 3 to 2, and any other code to 3.
     */
    private final int ITEM_TYPE_COUNT = 4;
    private final int ITEM_TYPE_SHOP = 0;
    private final int ITEM_TYPE_GROUPON = 1;
    private final int ITEM_TYPE_COUPON = 2;
    private final int ITEM_TYPE_TOPIC = 3;

    /**
     * Used for the window's display size and as the dialog context in updateShop.
     */
    private Activity mActivity;

    public ViewFavoriteAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * types and favorites must be the same length and in matching order, since rows pair them by
     * index. With cleanOld true the old rows are dropped first; otherwise the new ones are
     * appended after them.
     */
    public void updateData(List<Integer> types, List favorites, boolean cleanOld) {
        if (cleanOld) {
            clean();
        }
        mTypes.addAll(types);
        mFavorites.addAll(favorites);
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify; updateData calls it and then notifies once after adding.
     */
    public void clean() {
        mTypes.clear();
        mFavorites.clear();
    }

    /**
     * Removes from both lists at the same index so later rows stay paired.
     */
    public void delete(int position) {
        mTypes.remove(position);
        mFavorites.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    /**
     * Returns the raw code, not the view type, e.g. 1 for a shop.
     */
    public int getItemType(int position) {
        return mTypes.get(position);
    }

    @Override
    public Object getItem(int position) {
        return mFavorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        int type = mTypes.get(position);
        // Picks the id field by raw code: code 2 casts to GrouponInfo and returns groId, and any
        // code other than 1, 2 or 3 is read as a topic.
        return type == 1 ? ((ShopInfo) getItem(position)).shopId
                : type == 2 ? ((GrouponInfo) getItem(position)).groId
                : type == 3 ? ((CouponInfo) getItem(position)).couId
                : ((TopicInfo) getItem(position)).topicId;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final int type = mTypes.get(position);
        // Logs the list size and raw code on every call.
        Logger.d("mTypes:" + mTypes.size() + "," + type);
        // For example, a raw code 3 returns ITEM_TYPE_COUPON, which is 2.
        return type == 1 ? ITEM_TYPE_SHOP
                : type == 2 ? ITEM_TYPE_GROUPON
                : type == 3 ? ITEM_TYPE_COUPON
                : ITEM_TYPE_TOPIC;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder holder;
        // Only the views for this row's type are looked up and the other holder fields stay null.
        // This works because ListView hands back a convertView only for the same view type.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_TYPE_SHOP:
                    convertView = mInflater
                            .inflate(R.layout.item_shop, null);
                    holder.shopTextViewName = (TextView) convertView.findViewById(R.id.shopTextViewName);
                    holder.shopTextViewDistence = (TextView) convertView.findViewById(R.id.shopTextViewDistence);
                    holder.shopImageViewGrounpon = (ImageView) convertView.findViewById(R.id.CommonImageGroupon);
                    holder.shopImageViewCoupon = (ImageView) convertView.findViewById(R.id.CommonImageCoupon);
                    holder.shopImageViewOnline = (ImageView) convertView.findViewById(R.id.CommonImageOnline);
                    holder.shopTextViewDel = convertView.findViewById(R.id.shopDel);

                    holder.item_shop_subtitle_TextView = (TextView) convertView.findViewById(R.id.item_shop_subtitle_TextView);
                    holder.item_shop_recommend_TextView = (TextView) convertView.findViewById(R.id.item_shop_recommend_TextView);
                    holder.item_shop_dial_TextView = (TextView) convertView.findViewById(R.id.item_shop_dial_TextView);
                    break;
                case ITEM_TYPE_GROUPON:
                    convertView = mInflater
                            .inflate(R.layout.item_view_broadcast_groupon, null);
                    holder.itemBroadcastGrouponNameTextView = (TextView) convertView.findViewById(R.id.itemBroadcastGrouponNameTextView);
                    holder.itemBroadcastGrouponDateTextView = (TextView) convertView.findViewById(R.id.itemBroadcastGrouponDateTextView);
                    holder.itemBroadcastGrouponDatePersonBuyTextView = (TextView) convertView.findViewById(R.id.itemBroadcastGrouponDatePersonBuyTextView);
                    holder.itemBroadcastGrouponNumberPersonBuyTextView = (TextView) convertView.findViewById(R.id.itemBroadcastGrouponNumberPersonBuyTextView);
                    holder.itemBroadcastGrouponImageView = (ImageView) convertView.findViewById(R.id.itemBroadcastGrouponImageView);
                    // The strike-through flag is set once at inflation and stays on the paint when
                    // the row is reused, so the original price is always crossed out.
                    holder.itemBroadcastGrouponDatePersonBuyTextView.getPaint().setFlags(holder.itemBroadcastGrouponDatePersonBuyTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    break;
                case ITEM_TYPE_COUPON:
                    convertView = mInflater
                            .inflate(R.layout.item_view_broadcast_coupon, null);
                    holder.itemBroadcastCouponNameTextView = (TextView) convertView.findViewById(R.id.itemBroadcastCouponNameTextView);
                    holder.itemBroadcastCouponValueTextView = (TextView) convertView.findViewById(R.id.itemBroadcastCouponValueTextView);
                    holder.itemBroadcastCouponImageView = (ImageView) convertView.findViewById(R.id.itemBroadcastCouponImageView);
                    break;
                case ITEM_TYPE_TOPIC:
                    convertView = mInflater
                            .inflate(R.layout.item_circle_topic_list, null);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.description = (TextView) convertView.findViewById(R.id.description);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.reply = (TextView) convertView.findViewById(R.id.reply);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast relies on mFavorites holding the class that matches the row's code.
        switch (type) {
            case ITEM_TYPE_SHOP:
                holder.updateShop((ShopInfo) getItem(position), convertView);
                break;
            case ITEM_TYPE_GROUPON:
                holder.updateGroupon((GrouponInfo) getItem(position));
                break;
            case ITEM_TYPE_COUPON:
                holder.updateCoupon((CouponInfo) getItem(position));
                break;
            case ITEM_TYPE_TOPIC:
                holder.updateTopic((TopicInfo) getItem(position));
                break;
        }
        return convertView;
    }

    /**
     * Not static because updateShop reads mActivity and calls startActivity through the enclosing
     * adapter; one class carries the fields of all four layouts.
     */
    public class ViewHolder {
        // shop
        public TextView shopTextViewName;
        public TextView shopTextViewDistence;
        public ImageView shopImageViewGrounpon;
        public ImageView shopImageViewCoupon;
        public ImageView shopImageViewOnline;
        public View shopTextViewDel;

        public TextView item_shop_subtitle_TextView;
        public TextView item_shop_recommend_TextView;
        public TextView item_shop_dial_TextView;

        // groupon
        public TextView itemBroadcastGrouponNameTextView;
        public TextView itemBroadcastGrouponDateTextView;
        public TextView itemBroadcastGrouponDatePersonBuyTextView;
        public TextView itemBroadcastGrouponNumberPersonBuyTextView;
        public ImageView itemBroadcastGrouponImageView;

        // coupon
        public TextView itemBroadcastCouponNameTextView;
        public TextView itemBroadcastCouponValueTextView;
        public ImageView itemBroadcastCouponImageView;

        // topic
        public TextView title;
        public TextView description;
        public TextView date;
        public TextView reply;


        //显示收藏的话题信息
        public void updateTopic(TopicInfo topicInfo) {
            this.title.setText(topicInfo.title);
            // The description is cleared rather than hidden when the topic has no forum, so a
            // recycled row never shows stale text.
            if (topicInfo.bbsInfo != null) {
                this.description.setText(topicInfo.bbsInfo.bbsName);
            } else {
                this.description.setText("");
            }
            this.date.setText(topicInfo.createTime);
            this.reply.setText(Res.getString(R.string.topic_list_reply_count, topicInfo.replyCount));
        }

        //显示收藏的店铺信息
        public void updateShop(final ShopInfo shopInfo, View convertView) {
            // Each optional field sets visibility in both branches so recycled rows drop the
            // previous shop's state.
            if (TextUtils.isEmpty(shopInfo.subtitle)) {
                item_shop_subtitle_TextView.setVisibility(View.GONE);
            } else {
                item_shop_subtitle_TextView.setVisibility(View.VISIBLE);
                item_shop_subtitle_TextView.setText(shopInfo.subtitle);
            }

            if (shopInfo.countRecommend == 0) {
                item_shop_recommend_TextView.setVisibility(View.GONE);
            } else {
                item_shop_recommend_TextView.setVisibility(View.VISIBLE);
                // changeSpanTextColor is given the range 0 to the digit count of the number. For
                // example, countRecommend 25 gives 0 to 2, which recolours the first two
                // characters of the formatted string.
                item_shop_recommend_TextView.setText(StringUtils.changeSpanTextColor(PinApplication.getApp().getString(R.string.common_recommend, shopInfo.countRecommend), 0,
                        String.valueOf(shopInfo.countRecommend).length()));
            }

            if (shopInfo.countDialed == 0) {
                item_shop_dial_TextView.setVisibility(View.GONE);
            } else {
                item_shop_dial_TextView.setVisibility(View.VISIBLE);
                item_shop_dial_TextView.setText(StringUtils.changeSpanTextColor(PinApplication.getApp().getString(R.string.common_dialed, shopInfo.countDialed), 0,
                        String.valueOf(shopInfo.countDialed).length()));
            }

            this.shopTextViewName.setText(shopInfo.name);

            // A distance of 0 hides the label; other values are formatted by PDUtils.m2km.
            if (shopInfo.distance == 0) {
                this.shopTextViewDistence.setVisibility(View.GONE);
            } else {
                this.shopTextViewDistence.setVisibility(View.VISIBLE);
                this.shopTextViewDistence.setText(PDUtils.m2km(shopInfo.distance));
            }

            if (shopInfo.isGroupon > 0) {
                this.shopImageViewGrounpon.setVisibility(View.VISIBLE);
            } else {
                this.shopImageViewGrounpon.setVisibility(View.GONE);
            }

            if (shopInfo.isCoupon > 0) {
                this.shopImageViewCoupon.setVisibility(View.VISIBLE);
            } else {
                this.shopImageViewCoupon.setVisibility(View.GONE);
            }

            if (shopInfo.isStore > 0) {
                this.shopImageViewOnline.setVisibility(View.VISIBLE);
            } else {
                this.shopImageViewOnline.setVisibility(View.GONE);
            }

            // measure(0, 0) asks for an unspecified size, so each view reports its natural width
            // before layout has run.
            this.shopTextViewDel.measure(0, 0);
            this.shopImageViewGrounpon.measure(0, 0);
            this.shopImageViewCoupon.measure(0, 0);

            Display display = mActivity.getWindowManager().getDefaultDisplay();
            // Screen width minus the dial button and the coupon and group-buy icons, then 55 more
            // pixels. A 1080-pixel screen with widths 120, 48 and 48 gives 864, so the name is
            // capped at 809.
            int width = display.getWidth() - this.shopTextViewDel.getMeasuredWidth() - this.shopImageViewCoupon.getMeasuredWidth() - this.shopImageViewGrounpon.getMeasuredWidth();
            this.shopTextViewName.setMaxWidth(width - 55);

            // The dial button shows only when the shop has a phone string; its listener is
            // replaced on each bind so it dials the current shop.
            if (TextUtils.isEmpty(shopInfo.telnum)) {
                this.shopTextViewDel.setVisibility(View.GONE);
            } else {
                this.shopTextViewDel.setVisibility(View.VISIBLE);
                this.shopTextViewDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tap with Counter before dialing.
                        Counter.counter(1, shopInfo.shopId, Const.Counter.TEL, null);
                        Pattern p = Pattern.compile("\\s");
                        Matcher m = p.matcher(shopInfo.telnum.trim());
                        // Whitespace inside the trimmed string means several numbers. For "A  B",
                        // splitting on runs of whitespace gives ["A", "B"], which are listed in a
                        // dialog titled common_del.
                        if (m.find()) {
                            //含空白，有多个号码
                            final String[] array = shopInfo.telnum.trim().split("\\s+");
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).
                                    setTitle(R.string.common_del).setItems(array,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            Intent intent = new Intent();
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in and does not place the call itself.
                                            intent.setAction("android.intent.action.DIAL");
                                            intent.setData(Uri.parse("tel:" + array[which]));
                                            startActivity(intent);
                                        }
                                    });

                            // The dialog closes on a touch outside it and dials nothing.
                            builder.show().setCanceledOnTouchOutside(true);
                        } else {
                            // 直接拨打
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.DIAL");
                            // With no inner whitespace, the string is dialed untrimmed, as stored.
                            intent.setData(Uri.parse("tel:" + shopInfo.telnum));
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        //显示团购信息
        public void updateGroupon(GrouponInfo grouponInfo) {
            this.itemBroadcastGrouponNameTextView.setText(grouponInfo.groName);
            this.itemBroadcastGrouponDateTextView.setText(String.valueOf(grouponInfo.price) + "元");
            this.itemBroadcastGrouponDatePersonBuyTextView.setText(String.valueOf(grouponInfo.originalPrice) + "元");
            // Prices get a 元 suffix, and the bought count is framed as a sentence around
            // groBought.
            this.itemBroadcastGrouponNumberPersonBuyTextView.setText("已有" + grouponInfo.groBought + "人购买");
            // A missing image URL hides the image view, so the previous deal's picture is not left
            // showing.
            if (TextUtils.isEmpty(grouponInfo.groImageUrl)) {
                this.itemBroadcastGrouponImageView.setVisibility(View.GONE);
            } else {
                this.itemBroadcastGrouponImageView.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(grouponInfo.groImageUrl, this.itemBroadcastGrouponImageView);
            }
        }

        //显示优惠券信息
        public void updateCoupon(CouponInfo couponInfo) {
            // The name is trimmed before display; couEffectiveDate fills the second text view, and
            // the image is hidden when no URL is given.
            this.itemBroadcastCouponNameTextView.setText(couponInfo.couName.trim());
            this.itemBroadcastCouponValueTextView.setText(couponInfo.couEffectiveDate);
            if (TextUtils.isEmpty(couponInfo.couImageUrl)) {
                this.itemBroadcastCouponImageView.setVisibility(View.GONE);
            } else {
                this.itemBroadcastCouponImageView.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(couponInfo.couImageUrl, this.itemBroadcastCouponImageView);
            }
        }
    }
}
