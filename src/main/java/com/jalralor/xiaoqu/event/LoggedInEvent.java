package com.jalralor.xiaoqu.event;

/**
 * 成功登陆
 */
public class LoggedInEvent {
}
