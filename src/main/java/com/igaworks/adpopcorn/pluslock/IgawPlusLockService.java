/*
 * Runs as a sticky background service whose receiver turns screen-off, user-present and the
 * in-house push action into lock-screen work. On screen off it either reuses the stored contents
 * answer while its validity time lies ahead, or requests fresh contents, stores them and caches
 * their videos; either way it then starts PlusLockActivity. On unlock it opens the URLs and the
 * browser request stored in PlusLockManager, clearing each first so each opens once. The push
 * action reads the same stored contents and posts one notification per still-valid push not yet
 * shown.
 */
package com.igaworks.adpopcorn.pluslock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.cache.ImageCache;
import com.igaworks.adpopcorn.pluslock.core.Keys;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.core2.DateTimeUtil;
import com.igaworks.adpopcorn.pluslock.core2.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.json.JsonParser;
import com.igaworks.adpopcorn.pluslock.model.AdItem;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;
import com.igaworks.adpopcorn.pluslock.net.ApiRequester;
import com.igaworks.adpopcorn.pluslock.net.ApiResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for the screen turning off (lock screen), the user unlocking (what was stored while
 * locked is opened) and the in-house push broadcast.
 */
public class IgawPlusLockService extends Service {

	/**
	 * Created with the service, registered in onCreate and unregistered in onDestroy, so it hears
	 * broadcasts exactly while the service lives.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action))
				onScreenOff();
			else if (Intent.ACTION_USER_PRESENT.equals(action))
				openStoredAfterUnlock();
			else if (Keys.ACTION_INHOUSE_PUSH_START.equals(action))
				showInHousePushes();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Keys.ACTION_INHOUSE_PUSH_START);
		// From API 33 the receiver is registered as not exported, so besides system broadcasts
		// such as screen off, only this app can deliver ACTION_INHOUSE_PUSH_START to it.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent itself is ignored because all work arrives through the receiver.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void onScreenOff() {
		final PlusLockManager manager = PlusLockManager.getInstance(this);
		if (!manager.isActivated(this))
			return;
		// Fresh only when both a stored body exists and its stored validity lies in the future;
		// the 0 default means a missing time never counts as fresh. Example: validity 5000 ms
		// ahead skips the request, validity equal to now triggers it.
		boolean fresh = manager.loadCampaignData(this, "pluslock_all_info_model", "").length() > 0
				&& manager.loadLongData(this, "pluslock_validate_time_millis", 0L) > System.currentTimeMillis();
		if (fresh) {
			startLockScreen();
			return;
		}
		PlusLockIdentity identity = PlusLockIdentity.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key", identity.getAppKey(this));
		params.put("usn", identity.getUsn(this));
		params.put("google_ad_id", identity.getAdId(this));
		// The callback starts the lock screen whatever the outcome, so a failed or empty answer
		// still shows whatever was stored before.
		new ApiRequester(this).request(ApiRequester.CONTENTS, params, true, new ApiResponseListener() {
			@Override
			public void onResponse(int code, String body, long reqId) {
				// Only result code 0 is parsed; any other code leaves the stored answer and
				// validity untouched.
				ContentsModel model = code == 0 ? JsonParser.parseContents(body) : null;
				if (model != null && model.getContents() != null) {
					manager.saveCampaignData(IgawPlusLockService.this, "pluslock_all_info_model", body);
					// Stored as epoch millis so the freshness check can compare it directly with
					// System.currentTimeMillis.
					manager.saveLongData(IgawPlusLockService.this, "pluslock_validate_time_millis",
							DateTimeUtil.getInstance().ticksToMillis(model.getValidDateTimeTicks()));
					downloadVideos(model);
				}
				startLockScreen();
			}
		});
	}

	/**
	 * Caches the video of each content that has one, then trims the video cache.
	 */
	private void downloadVideos(ContentsModel model) {
		// The Contents JSON text is expanded to AdItems here; items without a campaign or video
		// URL are passed over.
		for (AdItem item : JsonParser.parseCampaigns(this, model.getContents(), false)) {
			if (item.getCampaign() != null && item.getCampaign().getVideoUrl() != null)
				ImageCache.downloadVideo(this, item.getCampaign().getVideoUrl());
		}
		// Trimmed after all downloads so the newly cached videos count toward the trim.
		ImageCache.trimVideoCache(this);
	}

	private void startLockScreen() {
		Intent intent = new Intent(this, PlusLockActivity.class);
		// NEW_TASK is required because the activity is started from a Service context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Opens, once each, the search and featured app stored while the keyguard was up and the
	 * browser asked for then.
	 */
	private void openStoredAfterUnlock() {
		PlusLockManager manager = PlusLockManager.getInstance(this);
		try {
			// Search URL first, then featured app. Each key is cleared before its URL opens, so a
			// URL opens at most once even if opening fails; any exception silently ends the rest
			// of this method.
			String[] urlKeys = { "pluslock_search_url", "pluslock_featured_app_url" };
			for (String key : urlKeys) {
				String url = manager.loadStringData(this, key, "");
				if (url.length() > 0) {
					manager.saveStringData(this, key, "");
					openUrl(url);
				}
			}
			if (manager.loadBooleanData(this, "pluslock_default_browser", false)) {
				manager.saveBooleanData(this, "pluslock_default_browser", false);
				// Opens whichever app the system offers as the main browser.
				Intent browser = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(browser);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * One notification for each in-house push of the stored content that is still valid and not
	 * yet shown; the push file records the event numbers shown.
	 */
	private void showInHousePushes() {
		PlusLockManager manager = PlusLockManager.getInstance(this);
		ContentsModel model = JsonParser.parseContents(manager.loadCampaignData(this, "pluslock_all_info_model", ""));
		if (model == null || model.getContents() == null)
			return;
		NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifications.createNotificationChannel(new NotificationChannel("pluslock_inhouse_push", "PlusLock",
				NotificationManager.IMPORTANCE_DEFAULT));
		for (AdItem item : JsonParser.parseCampaigns(this, model.getContents(), false)) {
			String eventKey = String.valueOf(item.getInhouseEventNo());
			// Skipped when there is no title or deep link, when the validity converted from ticks
			// is at or before now, or when the event number is already recorded. Example: event 7
			// recorded earlier is never posted again.
			if (item.getPushTitle() == null || item.getInHouseDeepLink() == null
					|| DateTimeUtil.getInstance().ticksToMillis(item.getValidDateTimeTicks()) <= System.currentTimeMillis()
					|| manager.loadInHousePushData(this, eventKey, "").length() > 0)
				continue;
			Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getInHouseDeepLink()));
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification notification = new Notification.Builder(this, "pluslock_inhouse_push")
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(item.getPushTitle())
					.setContentText(item.getPushDescription())
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(this, item.getInhouseEventNo(), open,
							PendingIntent.FLAG_IMMUTABLE))
					.build();
			notifications.notify(item.getInhouseEventNo(), notification);
			// Recorded after notify, so a push counts as shown only once it has been posted.
			manager.saveInHousePushData(this, eventKey, "shown");
		}
	}
}
