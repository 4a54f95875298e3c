package brivaza.androidAM.model;

/**
 * The firmware an app hands a control for an upgrade (Control.setData). Every chunk packet carries
 * its two tag bytes.
 */
public class Firmware {

	private byte[] tags;

	public Firmware(byte[] tags) {
		this.tags = tags;
	}

	public byte[] getTags() {
		return tags;
	}
}
