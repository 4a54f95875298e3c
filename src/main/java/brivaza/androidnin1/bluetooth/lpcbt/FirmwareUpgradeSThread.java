package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * Builds the firmware chunk packet for the control's current chunk index (dataCount), read at run time.
 */
final class FirmwareUpgradeSThread extends Thread {
	
	private AM3SControl control;
	
	FirmwareUpgradeSThread(AM3SControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.commandSender.buildChunkPacket(control.firmWare, control.upGradeDatas, control.dataCount);
	}
	
}
