package com.jalralor.xiaoqu.helper;

/**
 * 获取短信验证码帮助类
 */
public class GetSmsButtonHelper {
}
