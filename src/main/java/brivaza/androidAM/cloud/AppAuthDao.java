package brivaza.androidAM.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import brivaza.androidAM.net.ApiConfig;
import brivaza.androidAM.net.HttpsClient;

/**
 * Gets what the authorisation dialog shows of an app: a POST to host + API_PATH + "appauth" with
 * client_id and client_secret. The cloud answers {"ResultCode", "AppName", "Title", "Apis":
 * [{"Name", "Description"}], "Token"}; the token is the one the account's consent is given with
 * (UserAuthHelper.checkAuthorization), kept in the "brivaza.sdk.author" preferences.
 */
public final class AppAuthDao {

	private final Context context;

	public AppAuthDao(Context context) {
		this.context = context;
	}

	/** Null when the cloud does not know the app. */
	public AppAuth getAppAuth(String clientId, String clientSecret) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		JSONObject answer = new JSONObject(new HttpsClient().httpsPost(UserAuthHelper.host(context) + ApiConfig.API_PATH + "appauth", params, "UTF-8"));
		if (!"100".equals(answer.getString("ResultCode")))
			return null;
		context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).edit().putString("authToken", answer.getString("Token")).commit();
		ArrayList<AuthApi> apis = new ArrayList<AuthApi>();
		JSONArray list = answer.getJSONArray("Apis");
		for (int i = 0; i < list.length(); i++) {
			apis.add(new AuthApi(list.getJSONObject(i).getString("Name"), list.getJSONObject(i).getString("Description")));
		}
		return new AppAuth(answer.getString("AppName"), answer.getString("Title"), apis);
	}

	/** The token of the last getAppAuth, "" before any. */
	public String getToken() {
		return context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("authToken", "");
	}
}
