package brivaza.androidAM.cloud;

/**
 * One API an app asks to use for an account, as the authorisation dialog lists it.
 */
public final class AuthApi {

	private final String name;

	private final String description;

	AuthApi(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
