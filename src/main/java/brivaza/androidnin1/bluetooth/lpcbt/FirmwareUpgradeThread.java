package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * Builds the firmware chunk packet for the control's current chunk index (queryValue), read at run time.
 */
final class FirmwareUpgradeThread extends Thread {
	
	private AM3Control control;
	
	FirmwareUpgradeThread(AM3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.sender.buildChunkPacket(control.firmWare, control.upGradeDatas, control.queryValue);
	}
	
}
