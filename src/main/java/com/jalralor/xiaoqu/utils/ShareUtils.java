/*
 * Sets up and opens the social library's share panel for WeChat friends, WeChat circle and Sina
 * Weibo from one URL, title, text and image, after removing five other platforms. getWeiBoContent
 * supplies the Weibo text from the card fetched by type list, not from the share arguments, so
 * Weibo posts can differ from the others. The panel opens over the Activity given to the
 * constructor.
 */
package com.jalralor.xiaoqu.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CardInfo;
import com.jalralor.xiaoqu.manager.CardManager_;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;

public class ShareUtils {
	/**
	 * WeChat app id that share passes to both WeChat handlers.
	 */
	public static final String WX_KEY = "YOUR_WX_APP_ID";
	public static String getWeiBoContent() {
		HttpResult result = CardManager_.getInstance_(PinApplication.getApp())
				.getCardByType("list");
		CardInfo cardInfo = (CardInfo) result.data;
		
		String txt = null;
		// A null card yields null, which then becomes the Weibo text as is.
		if (cardInfo != null) {
			txt = cardInfo.weiboShareContent;
		}
		return txt;
	}

	private Activity mAcitvity;
	public ShareUtils(Activity activity) {
		this.mAcitvity = activity;
	}

	/**
	 * An empty imageUrl falls back to the launcher icon for WeChat, circle and Sina alike.
	 */
	public void share(String contentUrl,String title, String content, String imageUrl) {
		Context context = PinApplication.getApp();
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		// sina weibo sso 授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		SocializeConfig socializeConfig = mController.getConfig();
		socializeConfig.removePlatform(SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN,
				SHARE_MEDIA.TENCENT);

		// 设置微信好友分享内容
		// 支持微信平台
		String appID = WX_KEY;
		// contentUrl is passed to both WeChat handlers as their target URL.
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(
				context, appID, contentUrl);
		wxHandler.setWXTitle(title);
		UMImage mUMImgBitmap = null;
		// 图片地址为空时使用默认图标
		if (TextUtils.isEmpty(imageUrl)) {
			mUMImgBitmap = new UMImage(context, R.drawable.ic_launcher);
		} else {
			// The same image object is shared by the WeChat, circle and Sina content.
			mUMImgBitmap = new UMImage(context, imageUrl);
		}
		WeiXinShareContent weixinContent = new WeiXinShareContent(
				mUMImgBitmap);
		weixinContent.setShareContent(content);
		mController.setShareMedia(weixinContent);

		
		// 设置微信朋友圈分享内容
		// 支持微信朋友圈
		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(context, appID, contentUrl);
		circleHandler.setCircleTitle(title);
		CircleShareContent circleMedia = new CircleShareContent(
				mUMImgBitmap);
		circleMedia.setShareContent(content);
		mController.setShareMedia(circleMedia);

		// 设置新浪微博分享内容
		SinaShareContent sinaShareContent = new SinaShareContent(
				mUMImgBitmap);
		
		
		// Sina content ignores the content argument and uses getWeiBoContent, whose card lookup
		// returns its result directly on the calling thread.
		sinaShareContent.setShareContent(getWeiBoContent());
		mController.setShareMedia(sinaShareContent);
		
		mController.setShareContent(content);
		// All media must be set before this call, which shows the panel over the activity from the
		// constructor.
		mController.openShare(mAcitvity, false);
	}
}
