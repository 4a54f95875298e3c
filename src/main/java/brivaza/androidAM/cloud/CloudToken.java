package brivaza.androidAM.cloud;

/**
 * The cloud's answer to a token request: its result code ("100" when a token was issued), the
 * access and refresh tokens, and the seconds the access token lasts. A new one holds nothing.
 */
public final class CloudToken {

	String resultCode;

	String accessToken;

	String refreshToken;

	long expires;

	public String getResultCode() {
		return resultCode;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpires() {
		return expires;
	}
}
