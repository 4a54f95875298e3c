package brivaza.androidAM.sync;

/**
 * The cloud's answer to one upload: its result code, "100" when the rows were accepted.
 */
public final class UploadResult {

	private final String code;

	UploadResult(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
