/*
 * Displays a one-screen hint overlay chosen by the integer extra KEY_TYPE and closes when its
 * layout is tapped. AndroidAnnotations injects mType from the extra and calls init once the views
 * are set. init inflates view_lead, styles it for the type and adds it straight onto the window's
 * decor view, placing it according to the type.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.act_lead)
public class LeadActivity extends Activity {

    public static final String KEY_TYPE = "ket_type";

    /**
     * These are the values for KEY_TYPE. FAVORITE_COUPUN and FAVORITE_GROUPUN share one hint.
     */
    public static final int COUPON = 0;
    public static final int TOPIC = 1;
    public static final int IMAGE = 2;
    public static final int RECOMMENT = 3;
    public static final int MAIN = 4;
    public static final int FAVORITE_SHOP = 5;
    public static final int FAVORITE_COUPUN = 6;
    public static final int FAVORITE_GROUPUN = 7;
    public static final int GUIDE = 8;

    @Extra(KEY_TYPE)
    int mType;

    @AfterViews
    void init() {
        View mView = this.getLayoutInflater().inflate(R.layout.view_lead, null);
        TextView mTextView = (TextView) mView.findViewById(R.id.text);
        ImageView mImageView = (ImageView) mView.findViewById(R.id.image);
        // The hint is full width and wraps its height; each case then adds gravity or a margin to
        // place it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The decor view is cast to FrameLayout so that the FrameLayout gravity and margins take
        // effect on the added hint.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        // Top offset for upward hints: the item_value_height dimension plus 25 pixels, so 48
        // becomes 73.
        int marginTop = Res.getDimenPixelSize(R.dimen.item_value_height) + 25;

        // The centered types (COUPON, IMAGE, MAIN and GUIDE) use lead_bg and show the image. TOPIC
        // and the favorite types sit marginTop below the top. RECOMMENT sits at the bottom, above
        // a margin of item_value_height. A type outside 0 to 8 matches no case and adds nothing.
        switch (mType) {
        case COUPON:
            mView.setBackgroundResource(R.drawable.lead_bg);
            mImageView.setVisibility(View.VISIBLE);
            mTextView.setText("左右滑动查看其他优惠券");
            layoutParams.gravity = Gravity.CENTER;
            decorView.addView(mView, layoutParams);
            break;
        case TOPIC:
            mView.setBackgroundResource(R.drawable.lead_up);
            mTextView.setText("关于话题还有更多");
            layoutParams.setMargins(0, marginTop, 0, 0);
            decorView.addView(mView, layoutParams);
            break;
        case IMAGE:
            mView.setBackgroundResource(R.drawable.lead_bg);
            mImageView.setVisibility(View.VISIBLE);
            mTextView.setText("左右滑动切换图片");
            layoutParams.gravity = Gravity.CENTER;
            decorView.addView(mView, layoutParams);
            break;
        case RECOMMENT:
            mView.setBackgroundResource(R.drawable.lead_down);
            mTextView.setText("好东西和邻居一起分享");
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, 0, Res.getDimenPixelSize(R.dimen.item_value_height));
            decorView.addView(mView, layoutParams);
            break;
        case MAIN:
            mView.setBackgroundResource(R.drawable.lead_bg);
            mImageView.setVisibility(View.VISIBLE);
            mTextView.setText("左右滑动切换导航");
            layoutParams.gravity = Gravity.CENTER;
            decorView.addView(mView, layoutParams);
            break;
        case FAVORITE_SHOP:
            mView.setBackgroundResource(R.drawable.lead_up);
            mTextView.setText("添加收藏方便查找使用");
            layoutParams.setMargins(0, marginTop, 0, 0);
            decorView.addView(mView, layoutParams);
            break;
        case FAVORITE_COUPUN:
        case FAVORITE_GROUPUN:
            mView.setBackgroundResource(R.drawable.lead_up);
            mTextView.setText("添加收藏,还有过期提醒");
            layoutParams.setMargins(0, marginTop, 0, 0);
            decorView.addView(mView, layoutParams);
            break;
        case GUIDE:
            mView.setBackgroundResource(R.drawable.lead_bg);
            mImageView.setVisibility(View.VISIBLE);
            // GUIDE is the only case that replaces the image drawable from the layout.
            mImageView.setImageResource(R.drawable.lead_to_left);
            mTextView.setText("向左滑动翻页");
            layoutParams.gravity = Gravity.CENTER;
            decorView.addView(mView, layoutParams);
            break;
        }
    }

    /**
     * Tapping the view with id layout ends the activity, which dismisses the hint.
     */
    @Click(R.id.layout)
    void click() {
        finish();
    }

}
