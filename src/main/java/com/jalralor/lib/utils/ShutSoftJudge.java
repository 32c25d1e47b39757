/*
 * Lazily created singleton for a double-press check: a first getCancelable call returns false and
 * opens a 1.5-second window, and a call inside that window returns true.
 */
package com.jalralor.lib.utils;

import java.util.Timer;
import java.util.TimerTask;

public class ShutSoftJudge {
	private static ShutSoftJudge instance = null;
	/**
	 * Volatile because the Timer thread resets it while callers read it on another thread.
	 */
	private volatile boolean couldCancel = false;
	private static Object sLock = new Object();

	public static ShutSoftJudge getInstance() {
		synchronized (sLock) {
			if (null == instance)
				instance = new ShutSoftJudge();
			return instance;
		}
	}

	private ShutSoftJudge() {

	}

	public boolean getCancelable() {
		boolean tag = true;
		if (!this.couldCancel) {

			this.couldCancel = true;

			// Each window gets its own Timer thread, which the task cancels after it resets the
			// flag.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					couldCancel = false;
					timer.cancel();
				}
			}, 1500);

			tag = false;
		}
		return tag;
	}
}
