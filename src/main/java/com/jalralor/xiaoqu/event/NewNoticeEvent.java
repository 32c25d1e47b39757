/*
 * Wraps the one int passed in as message, with no checks.
 */
package com.jalralor.xiaoqu.event;

public class NewNoticeEvent {
    public int message;

    public NewNoticeEvent(int message) {
        this.message = message;
    }
}
