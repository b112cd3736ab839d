/*
 * Shows the stored lock-screen contents over the keyguard. onCreate parses the answer
 * IgawPlusLockService stored in PlusLockManager, builds LockerMainView from it and the stored
 * layout mode, and sends an open event. The instance publishes itself in a static field for other
 * code, and drives LockerLayout.instance on new intents, back presses and destroy.
 */
package com.igaworks.adpopcorn.pluslock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.core2.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.json.JsonParser;
import com.igaworks.adpopcorn.pluslock.model.AdItem;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;
import com.igaworks.adpopcorn.pluslock.net.ApiRequester;
import com.igaworks.adpopcorn.pluslock.ui.LockerLayout;
import com.igaworks.adpopcorn.pluslock.ui.LockerMainView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lock screen, shown over the keyguard. It reads the content that IgawPlusLockService stored.
 */
public class PlusLockActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
	 * newer lock screen created before the old one is destroyed keeps the reference.
	 */
	public static PlusLockActivity plusLockActivity;

	/**
	 * Starts empty so getContents returns null rather than failing when nothing is stored.
	 */
	private ArrayList<AdItem> contents = new ArrayList<AdItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plusLockActivity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PlusLockManager manager = PlusLockManager.getInstance(this);
		ContentsModel model = JsonParser.parseContents(manager.loadCampaignData(this, "pluslock_all_info_model", ""));
		if (model != null && model.getContents() != null)
			contents = JsonParser.parseCampaigns(this, model.getContents(), false);
		// Defaults to 3 when no layout type is stored; the long value is narrowed to int.
		int layoutMode = (int) manager.loadLongData(this, "pluslock_lockscreen_ux_type", 3L);

		setContentView(new LockerMainView(this, model, contents, layoutMode));
		manager.sendCustomEvent("lock", "open");
	}

	/**
	 * The screen turned off again while this lock screen was up: it comes back as it was first
	 * shown, the guide in the centre and the panel closed.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (LockerLayout.instance != null) {
			LockerLayout.instance.resetUnlockGuide();
			LockerLayout.instance.resetPanel();
		}
	}

	/**
	 * index 1 is the content on screen, 2 the next one; null where there is none.
	 */
	public AdItem getContents(int index) {
		// One-based. Example: with three items, index 1 reads get(0) and 3 reads get(2), while 0
		// or 4 give null.
		return index >= 1 && index <= contents.size() ? contents.get(index - 1) : null;
	}

	public void requestKeywordCollect(String keyword) {
		PlusLockIdentity identity = PlusLockIdentity.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key", identity.getAppKey(this));
		params.put("usn", identity.getUsn(this));
		params.put("keyword", keyword);
		// Sent without a listener; the answer is ignored.
		new ApiRequester(this).request(ApiRequester.KEYWORD_COLLECT, params, false, null);
	}

	/**
	 * Opens the host app; with close the lock screen goes away too.
	 */
	public void startApplication(boolean close) {
		// Null when the host app has no launcher activity; nothing opens then, but close still
		// finishes the lock screen.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		if (close)
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so it never leaves the lock screen; it only refreshes the panel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (LockerLayout.instance != null)
				LockerLayout.instance.refreshPanel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The panel is cleared before the static reference is dropped.
		if (LockerLayout.instance != null)
			LockerLayout.instance.clearPanel();
		if (plusLockActivity == this)
			plusLockActivity = null;
		super.onDestroy();
	}
}
