/*
 * Robolectric tests of what the service does after unlock and with in-house pushes, built on
 * LockTestSupport's server and singleton reset. unlock sends ACTION_USER_PRESENT, drains the main
 * looper and returns the next started activity. pushes drains the looper and counts the posted
 * notifications.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AfterUnlockTest extends LockTestSupport {

	private Intent unlock() {
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void whatWasStoredWhileLockedOpensOnceAfterUnlock() throws Exception {
		startService();
		PlusLockManager manager = PlusLockManager.getInstance(app);
		// Each stored target (a search URL, a featured app URL, the default-browser flag) opens at
		// the next unlock and is then used up, so the following unlock starts nothing.
		manager.saveStringData(app, "pluslock_search_url", "https://m.search.naver.com/search.naver?query=pasta");
		assertEquals("https://m.search.naver.com/search.naver?query=pasta", unlock().getDataString());
		assertNull(unlock());

		manager.saveStringData(app, "pluslock_featured_app_url", "https://club.example/join");
		assertEquals("https://club.example/join", unlock().getDataString());
		assertNull(unlock());

		manager.saveBooleanData(app, "pluslock_default_browser", true);
		// The default-browser case opens through a selector with the app-browser category, not
		// through a data URL.
		assertTrue(unlock().getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));
		assertNull(unlock());
	}

	private int pushes() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void inHousePushShowsOncePerEventWhileValid() throws Exception {
		activate();
		startService();
		screenOff();
		PlusLockManager manager = PlusLockManager.getInstance(app);
		// The first broadcast posts one notification, with id 101.
		manager.sendInHousePushBroadcast(app);
		assertEquals(1, pushes());
		assertEquals("New recipe", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(101).extras.getString("android.title"));
		// The same event again: the count stays at 1, so it is shown only once.
		manager.sendInHousePushBroadcast(app);
		assertEquals(1, pushes());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.cancelAll();
		// Cancelling the notification and clearing the push record lets the same event post again.
		manager.clearInHousePushData(app);
		manager.sendInHousePushBroadcast(app);
		assertEquals(1, pushes());

		notifications.cancelAll();
		manager.clearInHousePushData(app);
		String content = manager.loadCampaignData(app, "pluslock_all_info_model", "");
		// Every ValidDateTimeTicks in the stored campaign is rewritten to a fixed value; after
		// that the event posts nothing.
		manager.saveCampaignData(app, "pluslock_all_info_model",
				content.replaceAll("\"ValidDateTimeTicks\": \\d+", "\"ValidDateTimeTicks\": 621355968000000000"));
		manager.sendInHousePushBroadcast(app);
		assertEquals(0, pushes());
	}
}
