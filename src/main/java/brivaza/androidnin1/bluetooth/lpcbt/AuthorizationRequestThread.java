/*
 * Checks authorization for the captured user and "OpenApiWeight" scope using the stored app token.
 * It starts an AuthorizationResultThread with the code, and for codes 1 to 3 marks the control
 * authorized and calls onAuthorized. The authorizing flag is cleared afterwards, and an exception
 * reports status 8.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.content.Context;

import brivaza.androidAM.cloud.AppAuthDao;
import brivaza.androidAM.cloud.UserAuthHelper;

final class AuthorizationRequestThread extends Thread {
	
	final AuthorizationDialogClickListener listener;

	private final Context context;

	private final String clientId;

	private final String clientSecret;

	private final String userName;

	AuthorizationRequestThread(AuthorizationDialogClickListener l, Context context, String clientId, String clientSecret, String userName) {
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
			// The result thread starts for every code and runs concurrently, so it may execute
			// before setAuthorized below.
			new AuthorizationResultThread(this, checkResult).start();
			// Code 4 or any other value leaves the control unauthorized but still clears
			// authorizing.
			if (checkResult == 1 || checkResult == 2 || checkResult == 3) {
				listener.task.control.setAuthorized(true);
				listener.task.control.onAuthorized();
			}
			listener.task.control.setAuthorizing(false);
		} catch (Exception e) {
			// On exception, status 8 is reported and authorizing ends.
			listener.task.control.observer.msgUserStatus_AM3(8);
			listener.task.control.setAuthorizing(false);
		}
	}

}
