package com.jalralor.xiaoqu.event;

/**
 * 成功退出
 */
public class LoggedOutEvent {
}
