/*
 * Refreshes the cloud access token on a background thread. It reads email, host, client id and
 * client secret from the prefixed "userinfo" preferences and requests a token. The access token,
 * refresh token and expiry are stored only when the result code is "100" and an access token is
 * present.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.content.Context;

import brivaza.androidAM.cloud.CloudAuthDao;
import brivaza.androidAM.cloud.CloudToken;
import brivaza.androidAM.cloud.UserAuthHelper;
import brivaza.androidAM.net.ApiConfig;

final class AuthSThread extends Thread {

	private final Context context;

	private final String userPrefix;

	AuthSThread(AM3SControl c, Context context, String userPrefix) {
		this.context = context;
		this.userPrefix = userPrefix;
	}

	@Override
	public final void run() {
		String email = context.getSharedPreferences(userPrefix + "userinfo", Context.MODE_PRIVATE).getString("email", "");
		String host = context.getSharedPreferences(userPrefix + "userinfo", Context.MODE_PRIVATE).getString("Host", "");
		// A missing Host key also yields "", so both an absent and an empty host fall back to the
		// base URL.
		if("".equals(host)) host = ApiConfig.BASE_URL;
		String clientId = context.getSharedPreferences(userPrefix + "userinfo", Context.MODE_PRIVATE).getString("client_id", "");
		String clientSecret = context.getSharedPreferences(userPrefix + "userinfo", Context.MODE_PRIVATE).getString("client_secret", "");
		CloudAuthDao cloudAuthDao = new CloudAuthDao(context);
		// Starting from an empty token object means the check below still runs on a non-null
		// object when requestToken throws.
		CloudToken cloudToken = new CloudToken();
		try {
			cloudToken = cloudAuthDao.requestToken(clientId, clientSecret, email, host);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The constant-first equals call returns false instead of throwing when the result code is
		// null.
		if ("100".equals(cloudToken.getResultCode()) && cloudToken.getAccessToken() != null) {
			UserAuthHelper.saveUserInfo(context, null, cloudToken.getAccessToken(), null, cloudToken.getRefreshToken(), cloudToken.getExpires(), null, null);
		}
	}

}
