package brivaza.androidAM.sync;

import android.content.Context;

/**
 * Sends a user's stored rows to the cloud: one UploadTask pass on the calling thread, with the
 * token and host of the "brivaza.sdk.author" preferences and the rows of this user.
 */
public final class ActivitySummarySync {

	private final Context context;

	private final String userKey;

	public ActivitySummarySync(Context context, String userKey) {
		this.context = context;
		this.userKey = userKey;
	}

	public void syncAll() {
		DataSyncManager manager = new DataSyncManager(context);
		manager.email = userKey;
		new UploadTask(manager).run();
		// The pass ran here, so the manager's timer thread has nothing to do.
		manager.timer.cancel();
	}
}
