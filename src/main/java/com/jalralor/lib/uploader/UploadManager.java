package com.jalralor.lib.uploader;

import android.text.TextUtils;

import com.jalralor.xiaoqu.event.UploadStatusChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UploadManager {
	private static final String TAG = UploadManager.class.getSimpleName();
	/**
	 * Core pool size of the executor built in scheduleUploadDelay: at most three uploads run at
	 * once, and later ones wait in its queue.
	 */
	private static final int MAX_TASKS_ALLOWED = 3;
	private static LowPriorityThreadFactory sThreadFactory = new LowPriorityThreadFactory();
	private static ScheduledThreadPoolExecutor sUploadThreadPool = null;
	/**
	 * Holds a task from scheduling until run() ends or stopUploading removes it; isScheduled,
	 * isUploading and getUploadProgress read only this map.
	 */
	private static Map<String, UploadTask> sUploadTasks = Collections.synchronizedMap(new HashMap<String, UploadTask>());
	/**
	 * Keyed like sUploadTasks and kept so that stopUploading(String) can cancel one upload.
	 */
	private static Map<String, Future<?>> sUploadTaskFutures = Collections.synchronizedMap(new HashMap<String, Future<?>>());

	public static class Status {
		public static final int INIT = 0;
		public static final int PENDING = 1;
		public static final int UPLOADING = 2;
		public static final int SUCCEED = 3;
		public static final int FAILED = 4;
	}

	/**
	 * Unlike the task maps, entries here survive completion, so the aggregate queries see finished
	 * uploads until clearUploadMap or stopUploading() empties the map.
	 */
	private static Map<String, RemotePhoto> mUploadStatusMap = new ConcurrentHashMap<String, RemotePhoto>();

	private static class LowPriorityThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setPriority(Thread.MIN_PRIORITY);
			return thread;
		}
	}

	public static interface UploadProgressListener {
		void newProgress(long byteUploaded, long byteTotal);
	}

	private static class UploadTask implements Runnable {
		private String mFilePath;
		private long mByteUploaded;
		private long mByteTotal;
		/**
		 * Until progress reaches this percentage, the byte counts are stored but
		 * notifyUploadProgressUpdated is not called; with 1, a reading of 0 returns early.
		 */
		private int mNextProgressToShow = 1;
		private boolean mStarted = false;
		private UploadProgressListener mListener = new UploadProgressListener() {

			@Override
			public void newProgress(long byteUploaded, long byteTotal) {
				mByteUploaded = byteUploaded;
				mByteTotal = byteTotal;

				// We don't need to update the progress if shows only integer
				// number
				if (getUploadProgress() < mNextProgressToShow) {
					return;
				}

				notifyUploadProgressUpdated();
			}

		};

		public UploadTask(String filePath) {
			mFilePath = filePath;
		}

		public boolean hasBeenStarted() {
			return mStarted;
		}

		@Override
		public void run() {
			// Set first, so isUploading turns true as soon as a pool thread picks the task up,
			// before any status event.
			mStarted = true;
			try {
				setUploadStatus(mFilePath, Status.UPLOADING, null);
				// Blocks this pool thread until the HTTP request ends.
				String remoteUrl = Uploader.upload(mFilePath, "cm");
				// The server's refusal comes back as an empty URL.
				setUploadStatus(mFilePath, TextUtils.isEmpty(remoteUrl) ? Status.FAILED : Status.SUCCEED, remoteUrl);
			} catch (Throwable e) {
				// Any exception or error, including a DataException from bad JSON or a failure
				// while reading the image, is recorded as FAILED instead of reaching the executor.
				setUploadStatus(mFilePath, Status.FAILED, null);
			} finally {
				// Because this is in finally, isScheduled turns false whatever the outcome; the
				// status entry is kept.
				sUploadTasks.remove(mFilePath);
				sUploadTaskFutures.remove(mFilePath);
			}
		}

		public void notifyUploadProgressUpdated() {
			// Leave blank here. Let real page implement it
		}

		public int getUploadProgress() {
			// The division is on longs, so it truncates before rounding: 999 of 1000 bytes gives
			// 99900 / 1000 = 99. An unknown or zero total gives 0.
			return mByteTotal <= 0 ? 0 : Math.min(100, (int) Math.round(100L * mByteUploaded / mByteTotal));
		}
	}

	private static class RemotePhoto {
		public int uploadStatus;
		public String remoteUrl;
	}

	public static void scheduleUpload(String filePath) {
		UploadManager.scheduleUploadDelay(filePath, 0);
	}

	public static void scheduleUploadDelay(String filePath, int delayMillis) {
		UploadManager.scheduleUploadDelay(filePath, delayMillis, null);
	}

	/**
	 * A null or empty path is ignored, and the callback is not run.
	 */
	public static void scheduleUploadDelay(String filePath, int delayMillis, Runnable callback) {
		if (!TextUtils.isEmpty(filePath)) {
			if (filePath.startsWith("file://")) {
				UploadTask task = new UploadTask(filePath);
				sUploadTasks.put(filePath, task);
				try {
					RemotePhoto remotePhoto = new RemotePhoto();
					remotePhoto.uploadStatus = Status.INIT;
					mUploadStatusMap.put(filePath, remotePhoto);
					// The pool is rebuilt after stopUploading() has shut it down, so scheduling
					// still works after a global stop.
					if (sUploadThreadPool == null || sUploadThreadPool.isShutdown()) {
						sUploadThreadPool = new ScheduledThreadPoolExecutor(MAX_TASKS_ALLOWED, sThreadFactory);
					}
					// The delay counts from now, and the future is stored so that this one upload
					// can be cancelled.
					sUploadTaskFutures.put(filePath, sUploadThreadPool.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
					// Runs on the caller's thread right after queuing, not when the upload ends.
					if (callback != null) {
						callback.run();
					}
				} catch (RejectedExecutionException ex) {
					// The status entry is removed first, so this only posts the FAILED event.
					mUploadStatusMap.remove(filePath);
					setUploadStatus(filePath, Status.FAILED, null);
				}
			} else {
				// Not a local file: treat it as an already uploaded remote url
				RemotePhoto remotePhoto = new RemotePhoto();
				remotePhoto.uploadStatus = Status.SUCCEED;
				remotePhoto.remoteUrl = filePath;
				// No task, future or event is created, so isScheduled stays false for this path,
				// but getUploadPhotos returns it.
				mUploadStatusMap.put(filePath, remotePhoto);
				if (callback != null) {
					callback.run();
				}
			}
		}
	}

	public static void clearUploadMap() {
		mUploadStatusMap.clear();
	}

	/**
	 * True from scheduling until the task ends or is stopped, including while it waits out its
	 * delay.
	 */
	public static boolean isScheduled(String filePath) {
		return sUploadTasks.get(filePath) != null;
	}

	public static boolean isUploading(String filePath) {
		UploadTask task = sUploadTasks.get(filePath);
		return task != null && task.hasBeenStarted();
	}

	/**
	 * Gives 0 both for an unknown path and for a finished one, because finished tasks leave
	 * sUploadTasks.
	 */
	public static int getUploadProgress(String filePath) {
		UploadTask task = sUploadTasks.get(filePath);
		return task != null ? task.getUploadProgress() : 0;
	}

	/**
	 * cancel(true) interrupts a running upload or keeps a queued one from starting. Once the
	 * status entry is gone, a later setUploadStatus for this path only posts the event.
	 */
	public static void stopUploading(String filePath) {
		Future<?> task = sUploadTaskFutures.get(filePath);
		if (task != null) {
			task.cancel(true);
		}

		sUploadTasks.remove(filePath);
		sUploadTaskFutures.remove(filePath);
		mUploadStatusMap.remove(filePath);
	}

	public static void stopUploading() {
		try {
			if (sUploadThreadPool != null) {
				// shutdownNow interrupts running uploads and drops queued ones; awaitTermination
				// then waits up to two seconds.
				sUploadThreadPool.shutdownNow();
				sUploadThreadPool.awaitTermination(2000, TimeUnit.MILLISECONDS);
			}

			for (int i = 0, n = sUploadTasks.size(); i < n; ++i) {
			}
			mUploadStatusMap.clear();
		} catch (Exception ex) {
		} finally {
			// The task maps are emptied even when waiting is interrupted, although the status map
			// is cleared only on the normal path.
			sUploadTasks.clear();
			sUploadTaskFutures.clear();
		}
	}

	/**
	 * Also true when nothing is recorded, since no entry can fail the test; a SUCCEED entry with
	 * an empty URL counts as not done.
	 */
	public static boolean isAllPhotosUploadSucceed() {
		for (RemotePhoto remotePhoto : mUploadStatusMap.values()) {
			if (remotePhoto.uploadStatus != Status.SUCCEED || TextUtils.isEmpty(remotePhoto.remoteUrl)) {
				return false;
			}
		}
		return true;
	}

	public static boolean havePhotosFailedToUpload() {
		for (RemotePhoto remotePhoto : mUploadStatusMap.values()) {
			if (remotePhoto.uploadStatus == Status.FAILED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The order follows the hash map's iteration order, not the order of scheduling.
	 */
	public static List<String> getUploadPhotos() {
		List<String> urls = new ArrayList<String>();
		for (RemotePhoto remotePhoto : mUploadStatusMap.values()) {
			if (remotePhoto.uploadStatus == Status.SUCCEED && !TextUtils.isEmpty(remotePhoto.remoteUrl)) {
				urls.add(remotePhoto.remoteUrl);
			}
		}
		return urls;
	}

	/**
	 * The URL is overwritten too, so a FAILED call clears any earlier URL. The event is posted on
	 * the calling thread, often a pool thread, even when the path has no entry.
	 */
	public static void setUploadStatus(String filePath, int uploadStatus, String remoteUrl) {
		RemotePhoto remotePhoto = mUploadStatusMap.get(filePath);
		if (remotePhoto != null) {
			remotePhoto.uploadStatus = uploadStatus;
			remotePhoto.remoteUrl = remoteUrl;
		}
		EventBus.getDefault().post(new UploadStatusChangedEvent(filePath, uploadStatus, remoteUrl));
	}
}
