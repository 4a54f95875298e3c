package brivaza.androidAM.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import brivaza.androidAM.net.ApiConfig;
import brivaza.androidAM.net.HttpsClient;

/**
 * Keeps the signed-in account's cloud values in the "brivaza.sdk.author" preferences (what
 * DataSyncManager reads), and gives an account's consent to an app.
 */
public final class UserAuthHelper {

	/** Stores the values given; a null leaves the stored value. */
	public static void saveUserInfo(Context context, String email, String accessToken, String clientId, String refreshToken,
			Long expires, String apiName, String host) {
		SharedPreferences.Editor editor = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).edit();
		if (email != null)
			editor.putString("email", email);
		if (accessToken != null)
			editor.putString("accessToken", accessToken);
		if (clientId != null)
			editor.putString("client_id", clientId);
		if (refreshToken != null)
			editor.putString("refreshToken", refreshToken);
		if (expires != null)
			editor.putLong("expires", expires.longValue());
		if (apiName != null)
			editor.putString("apiName", apiName);
		if (host != null)
			editor.putString("Host", host);
		editor.commit();
	}

	/**
	 * Tells the cloud that userName authorises the app: a POST to host + API_PATH + "authorize"
	 * with client_id, client_secret, username and token (AppAuthDao.getToken). The cloud
	 * answers {"Status"}: 3 with the tokens it issued (stored here), 4 and 5 as for UserVerifier,
	 * 6 when the token is not one the cloud gave for this app.
	 */
	public static int checkAuthorization(Context context, String clientId, String clientSecret, String userName, String apiName,
			String token) throws JSONException {
		String host = host(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("username", userName);
		params.put("token", token);
		JSONObject answer = new JSONObject(new HttpsClient().httpsPost(host + ApiConfig.API_PATH + "authorize", params, "UTF-8"));
		if (answer.has("AccessToken"))
			saveUserInfo(context, userName, answer.getString("AccessToken"), clientId, answer.getString("RefreshToken"),
					answer.getLong("Expires"), apiName, host);
		return answer.getInt("Status");
	}

	// The stored "Host", else ApiConfig.BASE_URL.
	public static String host(Context context) {
		String host = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("Host", "");
		return "".equals(host) ? ApiConfig.BASE_URL : host;
	}
}
