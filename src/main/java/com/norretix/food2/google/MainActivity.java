/*
 * Shows a status text, asks the SDK to activate with the permission check and writes the
 * callback's outcome into that text, then starts the lock-screen service. Permission answers from
 * the system go to the SDK unchanged, which lets an activation that was waiting on the prompt go
 * on.
 */
package com.norretix.food2.google;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockResultCallback;

/**
 * The host app's part, as a short example: activate the lock screen with the permission check,
 * hand the permission answer to the SDK and start the lock-screen service.
 */
public class MainActivity extends Activity {

	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = new TextView(this);
		status.setText("Activating the lock screen...");
		setContentView(status);

		PlusLockManager.getInstance(this).activateWithPermissionCheck(this, true, new IPlusLockResultCallback() {
			@Override
			public void onResult(ResultModel result) {
				// A null result reads as off with an empty message.
				status.setText(result != null && result.isResult() ? "Lock screen on"
						: "Lock screen off: " + (result != null ? result.getResultMsg() : ""));
			}
		});
		// The service is started at once, without waiting for the activation's callback.
		PlusLockManager.getInstance(this).startLockScreenService(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PlusLockManager.getInstance(this).onRequestPermissionResult(this, requestCode, permissions, grantResults);
	}
}
