/*
 * Stand-in for the Umeng social share SDK: single sign-on with the Sina Weibo app (a sign-in
 * service, not rebuilt).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
