/*
 * Shows one coupon's details and lets the user act on them: dial the shop, open it on a map or its
 * detail page, recommend the coupon, share it and report a problem with it. The coupon id travels
 * in the fragment arguments, is read back in onActivityCreated, and drives an asynchronous load
 * whose result fills the views in update and is kept in mCouponInfo. The click handlers for
 * recommend and share are attached at once but do nothing until mCouponInfo is set. Sharing and
 * the sign-in result in onActivityResult both go through the same social service descriptor, so
 * the sign-in started by a share is finished there.
 */
package com.jalralor.xiaoqu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalralor.lib.cache.ShopsCache;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.ImageActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.activity.ShopsMapActivity;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.event.FavoriteChangedEvent;
import com.jalralor.xiaoqu.model.Counter;
import com.jalralor.xiaoqu.model.Coupon;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.Const;
import com.jalralor.xiaoqu.utils.PDUtils;
import com.jalralor.xiaoqu.utils.ShareUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the coupon id and onActivityCreated reads it
     * back.
     */
    public static final String KEY_CID = "cid";
    TextView itemCrouponNameTextView;
    TextView itemCrouponEffectiveDateTextView;
    TextView itemCrouponDetailTextView;
    ImageView itemCrouponPicImageView;
    ProgressBar itemCrouponPicProgressBar;
    TextView itemCrouponWebsiteTextView;

    TextView CouponCallTextView;
    TextView CouponPositionTextView;
    TextView CouponShopTextView;
    /**
     * Coupon id taken from the arguments; the error report in debug sends this value, so it works
     * even before the details have loaded.
     */
    private long mCid;
    /**
     * Null until onDataReady stores the loaded details; the recommend and share listeners check it
     * and ignore clicks while it is null.
     */
    private CouponInfo mCouponInfo;
    TextView mShopName;

    TextView mRecommend;
    View mShare;
    View mDebug;

    /**
     * The int id is stored with putLong, so it must be read back with getLong under the same key,
     * as onActivityCreated does.
     */
    public static CouponFragment newInstance(int cid) {
        CouponFragment f = new CouponFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CID, cid);
        f.setArguments(args);
        return f;
    }

    /**
     * Only looks up the views; the click handlers that need coupon data are attached later, in
     * update once loading finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_coupon, container, false);
        itemCrouponNameTextView = (TextView) view.findViewById(R.id.itemCrouponNameTextView);
        itemCrouponEffectiveDateTextView = (TextView) view.findViewById(R.id.itemCrouponEffectiveDateTextView);
        itemCrouponDetailTextView = (TextView) view.findViewById(R.id.itemCrouponDetailTextView);
        itemCrouponPicImageView = (ImageView) view.findViewById(R.id.itemCrouponPicImageView);
        itemCrouponPicProgressBar = (ProgressBar) view.findViewById(R.id.itemCrouponPicProgressBar);
        itemCrouponWebsiteTextView = (TextView) view.findViewById(R.id.itemCrouponWebsiteTextView);
        CouponCallTextView = (TextView) view.findViewById(R.id.GrouponCallTextView);
        CouponPositionTextView = (TextView) view.findViewById(R.id.GrouponPositionTextView);
        CouponShopTextView = (TextView) view.findViewById(R.id.GrouponShopTextView);
        mShopName = (TextView) view.findViewById(R.id.groupon_shop_name);
        mRecommend = (TextView) view.findViewById(R.id.recommend);
        mShare = view.findViewById(R.id.share);
        mDebug = view.findViewById(R.id.debug);
        return view;
    }

    /**
     * Runs after onCreateView, so every view field is set before initData and initListenser use
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCid = getArguments().getLong(KEY_CID);
        initData(mCid);
        initListenser();
    }

    /**
     * The loading dialog opens in onPreExecute and is closed in onPostExecute. A failure shows a
     * network-error toast.
     */
    private void initData(long couId) {
        Coupon.getCouponInfo(couId, new Coupon.GetCouponInterface() {
            Dialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = LoadingDialog.show(CouponFragment.this.getActivity());
                super.onPreExecute();
            }

            @Override
            protected void onDataReady(final CouponInfo couponInfo) {
                CouponFragment.this.mCouponInfo = couponInfo;
                FavoriteChangedEvent favoriteEvent = new FavoriteChangedEvent();
                favoriteEvent.favorite = couponInfo.ifFavorite;
                favoriteEvent.id = couponInfo.couId;
                EventBus.getDefault().post(favoriteEvent);
                update(couponInfo);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                if (mDialog != null)
                    mDialog.dismiss();
            }

            @Override
            protected void onFailure(Throwable t) {
                super.onFailure(t);
                ToastUtils.showFailureToast(R.string.common_toast_network_error);
            }

        });
    }

    /**
     * Returns early if the fragment is no longer attached, because the result can arrive after the
     * user has left. The title cast assumes the host is a CouponActivity.
     */
    private void update(final CouponInfo couponInfo) {
        if (getActivity() == null) {
            return;
        }
        ((CouponActivity) getActivity()).getSupportActionBar().setTitle(couponInfo.shopName);
        itemCrouponNameTextView.setText(couponInfo.couName);
        itemCrouponEffectiveDateTextView.setText(Res.getString(R.string.coupon_effective_date,
                couponInfo.couEffectiveDate));
        itemCrouponDetailTextView.setText(couponInfo.couDetail);
        mShopName.setText(couponInfo.shopName);
        itemCrouponWebsiteTextView.setText(PinApplication.getApp().getString(R.string.coupon_website,
                couponInfo.couWebsite));

        // The progress bar is shown in place of the image while loading, and the image comes back
        // on success or failure. A cancelled load changes neither view.
        ImageLoaderUtils.displayImage(couponInfo.couImageUrl, itemCrouponPicImageView,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        itemCrouponPicProgressBar.setVisibility(View.VISIBLE);
                        itemCrouponPicImageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        itemCrouponPicProgressBar.setVisibility(View.GONE);
                        itemCrouponPicImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        itemCrouponPicProgressBar.setVisibility(View.GONE);
                        itemCrouponPicImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }

                }
        );
        // ImageActivity receives a one-element array under key_image_urls holding just this
        // coupon's picture.
        itemCrouponPicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PinApplication.getApp(), ImageActivity.class);
                intent.putExtra("key_image_urls", new String[]{couponInfo.couImageUrl});
                startActivity(intent);
            }
        });
        // With no phone number the call row is hidden and gets no click handler.
        if (TextUtils.isEmpty(couponInfo.telnum)) {
            CouponCallTextView.setVisibility(View.GONE);
        } else {
            CouponCallTextView.setText(couponInfo.telnum);
            CouponCallTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap on the call row is counted before the number is split up, so it is
                    // recorded even if the user then closes the picker without dialing.
                    Counter.counter(1, couponInfo.shopId, Const.Counter.TEL, null);
                    String string = couponInfo.telnum;
                    if (!TextUtils.isEmpty(string)) {
                        // Several numbers separated by whitespace: let the user pick one to dial
                        Pattern p = Pattern.compile("\\s");
                        Matcher m = p.matcher(couponInfo.telnum.trim());
                        // A whitespace match inside the trimmed text means there are several
                        // numbers. For "123 456" the split on runs of whitespace gives ["123",
                        // "456"], and picking the second entry dials "tel:456".
                        if (m.find()) {
                            final String[] array = couponInfo.telnum.trim().split("\\s+");
                            AlertDialog.Builder dialog = new AlertDialog.Builder(CouponFragment.this.getActivity())
                                    .setTitle(R.string.common_del).setItems(array, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent intent = new Intent();
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // the user still has to press call.
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + array[which]));
                                    CouponFragment.this.startActivity(intent);
                                }
                            });
                            dialog.show().setCanceledOnTouchOutside(true);
                        } else {
                            // Single number: the untrimmed value is dialed directly with no
                            // picker.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + string));
                            startActivity(intent);
                        }
                    }
                }
            });
        }
        CouponPositionTextView.setText(couponInfo.address);
        CouponPositionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen gets the shop through ShopsCache as a one-item list built from
                // the coupon's own location fields, not through intent extras. The only extra is
                // is_from_shop set to false.
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.shopId = couponInfo.shopId;
                shopInfo.latitude = couponInfo.latitude;
                shopInfo.longitude = couponInfo.longitude;
                shopInfo.name = couponInfo.shopName;
                shopInfo.distance = couponInfo.distance;
                shopInfo.address = couponInfo.address;
                List<ShopInfo> shopInfos = new ArrayList<>();
                shopInfos.add(shopInfo);
                ShopsCache.put(shopInfos);
                Intent intent = new Intent(CouponFragment.this.getActivity(), ShopsMapActivity.class);
                intent.putExtra("is_from_shop", false);
                startActivity(intent);
            }
        });
        CouponShopTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys are spelled exactly as written, including extre_shop_name, so the
                // receiving activity must read the same strings.
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("extra_shopid", couponInfo.shopId);
                intent.putExtra("extre_shop_name", couponInfo.shopName);
                startActivity(intent);
            }
        });

        // A recommended coupon shows the pressed icon with the "off" text, otherwise the plain
        // icon. The recommend success callback sets the same pair when the user recommends.
        if (couponInfo.isRecommended == Const.Recommend.TRUE) {
            mRecommend.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_convenient_recommend_press, 0, 0);
            mRecommend.setText(R.string.info_recommend_off);
        } else {
            mRecommend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_convenient_recommend, 0,
                    0);
            mRecommend.setText(R.string.info_recommend);
        }

    }

    /**
     * Joins the trimmed coupon name and, when the shop name is not empty, a dash and the trimmed
     * shop name. For example "Half price" and " Cafe " give "Half price-Cafe".
     */
    private String getBaseShareText(CouponInfo couponInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(couponInfo.couName.trim());
        if (!PDUtils.isTextEmpty(couponInfo.shopName))
            builder.append("-").append(couponInfo.shopName.trim());
        return builder.toString();
    }

    /**
     * Passes the result to the sign-in handler registered for this request code on the shared
     * "com.umeng.share" service, so a Sina sign-in started from share can finish. Other request
     * codes find no handler and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL)
                .getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the share panel: a Sina sign-in handler, five platforms removed, and separate content
     * for WeChat, WeChat Moments and Sina, all using one image. The generic share content set last
     * is used for the platforms that have no content of their own.
     */
    private void share(CouponInfo couponInfo) {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        SocializeConfig socializeConfig = mController.getConfig();
        socializeConfig.removePlatform(
                SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.EMAIL,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN,
                SHARE_MEDIA.TENCENT
        );


        String appID = "YOUR_WEIXIN_APP_ID";
        String contentUrl = couponInfo.shareUrl;
        // WeChat and Moments each get the share URL as their link and the shop name as their
        // title.
        UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(getActivity(), appID,
                contentUrl);
        wxHandler.setWXTitle(couponInfo.shopName);

        UMImage mUMImgBitmap;
        // Without an image URL, WeChat, Moments and Sina fall back to the launcher icon.
        if (TextUtils.isEmpty(couponInfo.couImageUrl)) {
            mUMImgBitmap = new UMImage(getActivity(), R.drawable.ic_launcher);
        } else {
            mUMImgBitmap = new UMImage(getActivity(), couponInfo.couImageUrl);
        }

        WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
        weixinContent.setShareContent(getBaseShareText(couponInfo));
        mController.setShareMedia(weixinContent);

        UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(getActivity(),
                appID, contentUrl);
        circleHandler.setCircleTitle(couponInfo.shopName);
        CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
        circleMedia.setShareContent(getBaseShareText(couponInfo));
        mController.setShareMedia(circleMedia);

        // The Sina text puts the link in parentheses after the base text, then adds the common
        // Weibo suffix from ShareUtils.
        SinaShareContent sinaShareContent = new SinaShareContent(mUMImgBitmap);
        sinaShareContent.setShareContent(getBaseShareText(couponInfo) + "( "
                + couponInfo.shareUrl + " )" + ShareUtils.getWeiBoContent());
        mController.setShareMedia(sinaShareContent);

        // The base text and URL are joined with no separator here, unlike the Sina text above.
        mController.setShareContent(getBaseShareText(couponInfo) + couponInfo.shareUrl);
        mController.openShare(getActivity(), false);
    }

    /**
     * Called once from onActivityCreated. The recommend and share handlers read mCouponInfo when
     * clicked rather than taking it as a parameter, so they see the loaded data however late it
     * arrives.
     */
    private void initListenser() {
        mRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coupon details not loaded (yet)
                if (mCouponInfo == null) {
                    return;
                }
                // An already recommended coupon only gets a toast, with no second request.
                // Otherwise the GOOD counter is sent for the coupon id, and the local flag and
                // button change only when the server reports success.
                if (mCouponInfo.isRecommended == Const.Recommend.TRUE) {
                    ToastUtils.showToast(R.drawable.ic_toast_recommended, R.string.common_recommend_ever);
                } else {
                    Counter.counter(3, mCouponInfo.couId, Const.Counter.GOOD, new Counter.CounterSuccessCallback() {
                        @Override
                        public void onSuccess() {
                            // The flag is updated in memory so a second tap takes the "already
                            // recommended" branch without reloading the coupon.
                            mCouponInfo.isRecommended = 1;
                            ToastUtils.showToast(R.drawable.ic_recommend_success, R.string.dialog_title_share_textview);
                            mRecommend.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.ic_convenient_recommend_press, 0, 0);
                            mRecommend.setText(R.string.info_recommend_off);
                        }
                    });
                }
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coupon details not loaded (yet)
                if (mCouponInfo == null) {
                    return;
                }
                share(mCouponInfo);
            }
        });
        mDebug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                debug();
            }
        });
    }

    /**
     * Shows two report options. Choosing one sends it in the background and shows a loading dialog
     * until the reply arrives.
     */
    public void debug() {

        final String[] array = new String[]{"商家不让用", "优惠券信息不符"};
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle("纠错").setItems(
                array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int which) {
                        new AsyncTask<Void, Void, HttpResult>() {
                            Dialog mDialog;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mDialog = LoadingDialog.show(getActivity());
                            }

                            @Override
                            protected HttpResult doInBackground(Void... params) {
                                // Option ids are 1-based: the first entry (index 0) sends id 1 and
                                // the second sends id 2, in a one-element array.
                                int[] ids = new int[1];
                                ids[0] = which + 1;
                                return Server.correctShop(mCid, ids, null);
                            }

                            @Override
                            protected void onPostExecute(HttpResult result) {
                                super.onPostExecute(result);
                                // Any code other than 200 is reported with the same network-error
                                // toast that is used for a failed load.
                                if (result.code == 200) {
                                    ToastUtils.showToast(R.drawable.ic_toast_thanks, "提交成功");
                                } else {
                                    ToastUtils.showFailureToast(R.string.common_toast_network_error);
                                }
                                if (mDialog != null)
                                    mDialog.dismiss();
                            }
                        }.execute();
                    }
                });
        // The dialog is shown first because setCanceledOnTouchOutside is a call on the AlertDialog
        // that show returns, not on the builder.
        final AlertDialog dlg = dialog.show();
        dlg.setCanceledOnTouchOutside(true);
    }

}
