package brivaza.androidAM.auth;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import brivaza.androidAM.cloud.UserAuthHelper;
import brivaza.androidAM.net.ApiConfig;
import brivaza.androidAM.net.DeviceIdHelper;
import brivaza.androidAM.net.HttpsClient;

/**
 * Asks the cloud whether an app may act for an account: a POST to host + API_PATH + "verify" with
 * client_id, client_secret, username, the stored access_token and the phone's device_id. The
 * cloud answers {"Status"}, with new tokens when it issued them. Statuses: 1 the stored token
 * holds, 2 it expired and must be refreshed (AuthThread), 3 a new token was issued; 4 unknown app
 * or wrong secret (an empty client id too), 5 unknown account, 8 the cloud could not be asked;
 * 33 the account has not yet authorised the app.
 */
public final class UserVerifier {

	public int verify(Context context, String tag, String clientId, String clientSecret, String account) {
		String host = UserAuthHelper.host(context);
		// What AuthThread / AuthSThread read when the token must be refreshed.
		SharedPreferences.Editor editor = context.getSharedPreferences(account + "userinfo", Context.MODE_PRIVATE).edit();
		editor.putString("email", account);
		editor.putString("Host", host);
		editor.putString("client_id", clientId);
		editor.putString("client_secret", clientSecret);
		editor.commit();
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("username", account);
		params.put("access_token", context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("accessToken", ""));
		params.put("device_id", new DeviceIdHelper(context).getDeviceId());
		try {
			JSONObject answer = new JSONObject(new HttpsClient().httpsPost(host + ApiConfig.API_PATH + "verify", params, "UTF-8"));
			UserAuthHelper.saveUserInfo(context, account, answer.optString("AccessToken", null), clientId,
					answer.optString("RefreshToken", null), answer.has("Expires") ? Long.valueOf(answer.getLong("Expires")) : null,
					tag, host);
			return answer.getInt("Status");
		} catch (Exception e) {
			e.printStackTrace();
			return 8;
		}
	}
}
