/*
 * Handles cancelling the AM3s authorization dialog: reports user status 7 to the observer and
 * calls clearAuthed(false) on the control.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.content.DialogInterface;

final class AuthorizationSCancelListener implements DialogInterface.OnCancelListener{
	
	private AuthorizationDialogSThread task;
	
	AuthorizationSCancelListener(AuthorizationDialogSThread task) {
		this.task = task;
	}

	public void onCancel(DialogInterface dialog) {
		task.control.observer.msgUserStatus_AM3s(7);
		task.control.clearAuthed(false);
	}

}
