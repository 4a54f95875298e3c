/*
 * Reacts to cancelling the authorization dialog by reporting user status 7 to the observer and
 * clearing the control's authorizing flag.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.content.DialogInterface;

final class AuthorizationCancelListener implements DialogInterface.OnCancelListener{
	
	private AuthorizationDialogThread task;
	
	AuthorizationCancelListener(AuthorizationDialogThread task) {
		this.task = task;
	}

	public void onCancel(DialogInterface dialog) {
		task.control.observer.msgUserStatus_AM3(7);
		task.control.setAuthorizing(false);
		
	}

}
