package com.baidu.speech.speakerrecognition.request;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;

import java.util.LinkedList;

/**
 * a wrapper of scheduling batch http requests.
 * 
 */
public class RequestScheduler {

	private int runningCount = 0;

	// true if released
	private volatile boolean released = false;

	// lock for data modification in runningCount, released, waitingTasks and activeTasks
	private final byte[] lock = new byte[0];

	private Context context;

	// Waiting tasks
	private LinkedList<RecognitionTask> waitingTasks;

	// Running tasks
	private LinkedList<RecognitionTask> activeTasks;

	// Handler receiving message from RecognitionTask
	private Handler resultHandler;

	private HandlerThread scheduleThread;

	private Handler scheduleHandler;

	/**
	 * Starts a dedicated scheduling thread; every change to the task lists happens on it under
	 * lock.
	 */
	public RequestScheduler(Context context, Handler resultHandler) {
		SpeechLogger.logD("SERVER: " + ServerConfig.SERVER_URL);
		this.context = context;
		this.resultHandler = resultHandler;
		waitingTasks = new LinkedList<RecognitionTask>();
		activeTasks = new LinkedList<RecognitionTask>();
		scheduleThread = new HandlerThread("requestScheduleThread");
		scheduleThread.start();
		initHandler();
	}

	private void initHandler(){
		this.scheduleHandler = new Handler(scheduleThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				synchronized (lock) {
					if (released) {
						return;
					}
					switch (msg.what) {
					case 0: // add task msg
						RecognitionTask task = (RecognitionTask) msg.obj;

						// At most three tasks run at once; later tasks wait in FIFO order until a
						// slot frees.
						if (runningCount < 3) {
							runningCount++;
							task.start();
							activeTasks.add(task);
							// Index 1 is the first request of a group, so the result handler gets
							// message 102 with its params exactly once per group.
							if (task.getParams().index == 1) {
								resultHandler.obtainMessage(
										102, task.getParams())
										.sendToTarget();
							}
						} else {
							waitingTasks.add(task);
						}
						break;

					case 1: // task complete msg / success
						// A finished non-final request frees its slot and leaves the active list, and
						// the oldest waiting task starts in it.
						runningCount--;
						activeTasks.remove(msg.obj);
						if (runningCount < 3 && !waitingTasks.isEmpty()) {
							RecognitionTask t = waitingTasks.remove();
							runningCount++;
							activeTasks.add(t);
							t.start();
						}
						break;

					case 2100: // final result
						// The message is copied because the original is recycled once
						// handleMessage returns.
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAll();
						break;

					case 2200: // final result for speaker
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAll();
						break;
					case 2101: // errors
					case 2102:
					case 2103:
					case 2104:
					case 2201: // errors for speaker
					case 2202:
					case 2203:
					case 2204:
						// Drops queued add and complete messages so nothing else starts after an
						// error.
						scheduleHandler.removeCallbacksAndMessages(null);
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAll();
						break;

					}
				}
			}
		};
	}

	/**
	 * Once released, handleMessage ignores every message and submit does nothing, so a cancelled
	 * scheduler cannot be reused; a new one is needed.
	 */
	public void cancelAll() {
		synchronized (lock) {
			released = true;
			for (RecognitionTask task : activeTasks) {
				task.cancel();
			}
			waitingTasks.clear();
			scheduleThread.quit(); // for thread recycle
		}

	}

	public void submit(RequestParams requestParams) {
		if (released) {
			return;
		}
		RecognitionTask task = new RecognitionTask(context, requestParams, scheduleHandler);
		// Only the add message is posted here; the running count and lists are changed on the
		// schedule thread.
		scheduleHandler.obtainMessage(0, task).sendToTarget();
	}

}
