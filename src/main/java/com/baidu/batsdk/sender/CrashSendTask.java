/*
 * Runnable that runs CrashSender.sendCrashFiles on its own thread, printing any exception instead
 * of letting it escape.
 */
package com.baidu.batsdk.sender;

import android.content.Context;

final class CrashSendTask implements Runnable {

	final Context context;

	CrashSendTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			CrashSender.sendCrashFiles(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
