/*
 * Builds a token request from the caller's app credentials and account, plus the refresh token
 * that UserAuthHelper.saveUserInfo keeps, posts it, and copies the answer into a CloudToken. It
 * stores none of the new tokens itself, so keeping them is left to the caller.
 */
package brivaza.androidAM.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import brivaza.androidAM.net.ApiConfig;
import brivaza.androidAM.net.HttpsClient;

/**
 * Gets a fresh access token: a POST to host + API_PATH + "token" with client_id, client_secret,
 * username and the stored refresh_token. The cloud answers {"ResultCode", "AccessToken",
 * "RefreshToken", "Expires"}.
 */
public final class CloudAuthDao {

	private final Context context;

	public CloudAuthDao(Context context) {
		this.context = context;
	}

	public CloudToken requestToken(String clientId, String clientSecret, String email, String host) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("username", email);
		// An empty string goes out when no refresh token has ever been stored.
		params.put("refresh_token", context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("refreshToken", ""));
		JSONObject answer = new JSONObject(new HttpsClient().httpsPost(host + ApiConfig.API_PATH + "token", params, "UTF-8"));
		CloudToken token = new CloudToken();
		// ResultCode is the one field the answer must have: if it is missing, getString throws
		// JSONException. A missing AccessToken or RefreshToken leaves null, and a missing Expires
		// leaves 0.
		token.resultCode = answer.getString("ResultCode");
		token.accessToken = answer.optString("AccessToken", null);
		token.refreshToken = answer.optString("RefreshToken", null);
		token.expires = answer.optLong("Expires");
		return token;
	}
}
