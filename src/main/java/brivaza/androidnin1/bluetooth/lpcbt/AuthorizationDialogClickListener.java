/*
 * Handles the OK button of the authorization dialog by starting an AuthorizationRequestThread,
 * which performs the network check off the UI thread. It passes along the client id, client secret
 * and user name it was built with.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class AuthorizationDialogClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * Package-visible so the request thread can reach task.control for its flags and observer.
	 */
	AuthorizationDialogThread task;

	private final Context context;

	private final String clientId;

	private final String clientSecret;

	private final String userName;

	AuthorizationDialogClickListener(AuthorizationDialogThread task, Context context, String clientId, String clientSecret, String userName) {
		this.task = task;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.userName = userName;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// The user name was captured when the dialog thread started.
		new AuthorizationRequestThread(this, context, clientId, clientSecret, userName).start();
	}

}
