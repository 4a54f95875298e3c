/*
 * Loads the app's authorization details for the client id and secret, then builds a message
 * listing each API's name and description. It shows an AlertDialog from this background thread: OK
 * hands off to the S click listener and cancel to AuthorizationSCancelListener. A failed lookup
 * reports status 8.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;

import brivaza.androidAM.cloud.AppAuth;
import brivaza.androidAM.cloud.AppAuthDao;
import brivaza.androidAM.cloud.AuthApi;

final class AuthorizationDialogSThread extends Thread {
	
	final AM3SControl control;

	private final Context context;

	private final String clientId;

	private final String clientSecret;

	AuthorizationDialogSThread(AM3SControl c, Context context, String clientId, String clientSecret) {
		this.control = c;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	@Override
	public final void run() {
		// The user name is captured here and later passed on to the authorization check.
		String userName = control.userKey;
		AppAuthDao appAuthDao = new AppAuthDao(context);
		AppAuth appAuth = null;
		String apis = "";
		try {
			appAuth = appAuthDao.getAppAuth(clientId, clientSecret);
			ArrayList<AuthApi> list = appAuth.getApis();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					apis += list.get(i).getName() + ":\n" + list.get(i).getDescription() + "\n";
				}
			}
			// Example: app name "N" with one API "A" described "d" gives "NAuthorization :
			// \nA:\nd\n".
			apis = appAuth.getAppName() + "Authorization : \n" + apis;
		} catch (Exception e) {
			control.observer.msgUserStatus_AM3s(8);
			// If getAppAuth returned but a later step threw, status 8 is still reported, yet the
			// dialog is shown with whatever text was built.
			if (appAuth == null) {
				return;
			}
		}
		// The dialog is created off the main thread, so this thread needs its own Looper; loop()
		// then blocks, dispatching the dialog's callbacks, and nothing here ends it.
		Looper.prepare();
		new AlertDialog.Builder(context)
		.setTitle(appAuth.getTitle())
		.setMessage(apis)
		.setPositiveButton("OK", new AuthorizationDialogSClickListener(this, context, clientId, clientSecret, userName))
		.setOnCancelListener(new AuthorizationSCancelListener(this))
		.show();
		Looper.loop();
	}

}
