package brivaza.androidAM.cloud;

import java.util.ArrayList;

/**
 * What the authorisation dialog shows of an app: its name, the dialog's title and the APIs it
 * asks for.
 */
public final class AppAuth {

	private final String appName;

	private final String title;

	private final ArrayList<AuthApi> apis;

	AppAuth(String appName, String title, ArrayList<AuthApi> apis) {
		this.appName = appName;
		this.title = title;
		this.apis = apis;
	}

	public String getAppName() {
		return appName;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<AuthApi> getApis() {
		return apis;
	}
}
