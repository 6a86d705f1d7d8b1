/*
 * Runnable that runs HttpUploader.sendSyncRequest on its own thread, printing any exception
 * instead of letting it escape.
 */
package com.baidu.batsdk.sender;

import android.content.Context;

final class SyncRequestTask implements Runnable {

	final Context context;

	SyncRequestTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			HttpUploader.sendSyncRequest(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
