/*
 * Runs the AM3s authorization check with the stored token for the captured user and the
 * "OpenApiWeight" scope. Codes 1 through 4 mark the session ready. clearAuthed(false) runs after
 * both success and failure; an exception also reports status 8.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.content.Context;

import brivaza.androidAM.cloud.AppAuthDao;
import brivaza.androidAM.cloud.UserAuthHelper;

final class AuthorizationRequestSThread extends Thread {
	
	private AuthorizationDialogSClickListener listener;

	private final Context context;

	private final String clientId;

	private final String clientSecret;

	private final String userName;

	AuthorizationRequestSThread(AuthorizationDialogSClickListener l, Context context, String clientId, String clientSecret, String userName) {
		this.listener = l;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.userName = userName;
	}

	@Override
	public final void run() {
		AppAuthDao appAuthDao = new AppAuthDao(context);
		try {
			String token = appAuthDao.getToken();
			int checkResult = UserAuthHelper.checkAuthorization(context, clientId, clientSecret, userName, "OpenApiWeight", token);
			// Any code outside 1 to 4, such as 0 or 5, skips markSessionReady but still ends in
			// clearAuthed below.
			if (checkResult == 1 || checkResult == 2 || checkResult == 3 ||checkResult==4) {
				listener.task.control.markSessionReady(true);
			}
			// Placed after the if so it runs for accepted and rejected codes alike.
			listener.task.control.clearAuthed(false);
		} catch (Exception e) {
			// On exception, status 8 is reported and authorizing ends.
			listener.task.control.observer.msgUserStatus_AM3s(8);
			listener.task.control.clearAuthed(false);
		}
	}

}
