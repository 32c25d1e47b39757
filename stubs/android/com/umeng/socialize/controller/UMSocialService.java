/*
 * Stand-in for the Umeng social share SDK (a share service, not rebuilt). openShare shows a plain
 * chooser of the platforms the config has left; picking one hands that platform's text (else the
 * common text), its title and link to Android's ACTION_SEND. Images are not sent.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> mMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String mShareContent;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    /** The content for the platform the media is made for. */
    public void setShareMedia(BaseShareContent media) {
        mMedia.put(media.getTargetPlatform(), media);
    }

    /** The text for platforms with no text of their own. */
    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void openShare(final Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> platforms = mConfig.getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, platforms.get(which));
                    }
                })
                .show();
    }

    private void share(Activity activity, SHARE_MEDIA platform) {
        BaseShareContent media = mMedia.get(platform);
        String text = media != null && media.getShareContent() != null ? media.getShareContent() : mShareContent;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        UMWXHandler handler = mConfig.getWXHandler(platform);
        if (handler != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, handler.getTitle());
            if (!TextUtils.isEmpty(handler.getContentUrl())) {
                text = text == null ? handler.getContentUrl() : text + " " + handler.getContentUrl();
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, platform.getLabel()));
    }
}
