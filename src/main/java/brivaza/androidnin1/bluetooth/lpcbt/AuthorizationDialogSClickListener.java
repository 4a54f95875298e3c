/*
 * Handles OK on the AM3s authorization dialog by launching an AuthorizationRequestSThread with the
 * stored client id, secret and user name. The network check therefore runs on its own thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class AuthorizationDialogSClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * Left package-visible because the request thread walks listener.task.control to update state
	 * and report status.
	 */
	AuthorizationDialogSThread task;

	private final Context context;

	private final String clientId;

	private final String clientSecret;

	private final String userName;

	AuthorizationDialogSClickListener(AuthorizationDialogSThread task, Context context, String clientId, String clientSecret, String userName) {
		this.task = task;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.userName = userName;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// The user name was captured when the dialog thread started.
		new AuthorizationRequestSThread(this, context, clientId, clientSecret, userName).start();
	}
	
}
