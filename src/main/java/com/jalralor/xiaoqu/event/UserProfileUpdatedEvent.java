package com.jalralor.xiaoqu.event;

/**
 * 用户profile被更新了
 */
public class UserProfileUpdatedEvent {
}
