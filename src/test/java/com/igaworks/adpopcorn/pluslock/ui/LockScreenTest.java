/*
 * Drives the lock screen activity end to end under Robolectric. lockIntent activates the SDK and
 * starts its service once per test instance, stores the layout mode, and returns the intent the
 * service fires on screen-off. open then builds the activity from that intent and drains the main
 * looper. Gestures are sent through the decor view by touch and drag, and views are found by a
 * depth-first search by class. Results are read from the next started activity, toasts, dialogs
 * and PlusLockManager preferences. Preferences persist across lock screens in one test, so choices
 * such as the search engine or favorites carry into the next lockScreen call.
 */
package com.igaworks.adpopcorn.pluslock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.LockTestSupport;
import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.cache.ImageCache;
import com.igaworks.adpopcorn.pluslock.cache.MediaDownloadThread;
import com.igaworks.adpopcorn.pluslock.core.BitmapLoader;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.dialog.DialogUtil;
import com.igaworks.adpopcorn.pluslock.model.InstalledApp;
import com.igaworks.adpopcorn.pluslock.widget.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends LockTestSupport {

	/**
	 * Holds the controller of the most recent lock screen, so tests can deliver a new intent to it
	 * or drive its lifecycle.
	 */
	private ActivityController<PlusLockActivity> controller;
	/**
	 * Guards the one-time activation and service start; tests build several lock screens, and only
	 * the first performs it.
	 */
	private boolean serviceStarted;

	/** Activates, sets the layout and returns the lock screen that the service opens on screen-off. */
	private PlusLockActivity lockScreen(int layoutMode) throws Exception {
		return open(lockIntent(layoutMode));
	}

	private Intent lockIntent(int layoutMode) throws Exception {
		if (!serviceStarted) {
			activate();
			// A red drawable gives the host app an icon for the views that display it.
			shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
			startService();
			serviceStarted = true;
		}
		// Saved before screenOff so the lock screen built from its intent reads this mode. Layouts
		// 3 and 0 lay out the guide and icons differently in these tests.
		PlusLockManager.getInstance(app).saveLongData(app, "pluslock_lockscreen_ux_type", layoutMode);
		return screenOff();
	}

	private PlusLockActivity open(Intent lock) {
		// setup runs the activity through create, start and resume. Idling afterwards runs posted
		// layout and loading work before the test inspects any views.
		controller = Robolectric.buildActivity(PlusLockActivity.class, lock).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static void touch(PlusLockActivity activity, int action, float x, float y) {
		// A single-pointer event at the given coordinates, with the down time equal to the event
		// time.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		// Each event is followed by 400 ms of main-looper time, so animations and delayed handlers
		// it starts finish before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void drag(PlusLockActivity activity, float x, float y, float toX, float toY) {
		// Down, one move, then up: only the end point is ever reported as a move, so the distance,
		// not the path, decides the outcome.
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_MOVE, toX, toY);
		touch(activity, MotionEvent.ACTION_UP, toX, toY);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add((T) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	static <T extends View> T first(View view, Class<T> type) {
		return find(view, type, new ArrayList<T>()).get(0);
	}

	private static View decor(PlusLockActivity activity) {
		return activity.getWindow().getDecorView();
	}

	private static boolean shows(PlusLockActivity activity, String text) {
		// contentEquals compares against any CharSequence, so styled text matches by its
		// characters alone.
		return find(decor(activity), TextView.class, new ArrayList<TextView>()).stream()
				.anyMatch(v -> text.contentEquals(v.getText()));
	}

	private Intent started() {
		// Each call consumes one started intent. Consecutive calls therefore return successive
		// launches, and null once none remain.
		return shadowOf(app).getNextStartedActivity();
	}

	private void installLauncherApp(String packageName) {
		// A MAIN/LAUNCHER filter makes queries for launchable apps find this package.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private void setLocked(boolean locked) {
		// Restricted input mode makes the keyguard report the device as locked. The tests then
		// expect actions to be saved for after unlock instead of launched.
		shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
				.setinRestrictedInputMode(locked);
	}

	@Test
	public void screenOffOpensTheLockScreenOnlyWhenActivated() throws Exception {
		// With the service running but the SDK not activated, screen-off starts nothing.
		startService();
		assertNull(screenOff());
		activate();
		Intent lock = screenOff();
		assertEquals(PlusLockActivity.class.getName(), lock.getComponent().getClassName());
		PlusLockManager manager = PlusLockManager.getInstance(app);
		// Activation stores the fetched campaigns. The validity time lies about one hour ahead:
		// 3,600,000 ms, with 60,000 ms of slack.
		assertTrue(manager.loadCampaignData(app, "pluslock_all_info_model", "").contains("food-web-1"));
		assertEquals(System.currentTimeMillis() + 3600000L,
				manager.loadLongData(app, "pluslock_validate_time_millis", 0L), 60000L);
	}

	@Test
	public void slideGuideUnlocksAndActs() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		// Layout 3 shows the reward label of the current content.
		assertTrue(shows(activity, "+5P"));
		// The guide starts at x 360. Dragging right to 650 unlocks without opening anything;
		// dragging left to 100 unlocks and opens the content's landing page.
		drag(activity, 360, 1140, 650, 1140);
		assertTrue(activity.isFinishing());
		assertNull(started());

		activity = lockScreen(3);
		drag(activity, 360, 1140, 100, 1140);
		assertTrue(activity.isFinishing());
		assertEquals("https://recipes.example/today", started().getDataString());
	}

	/** Drags start at the icons' centres (109 and 611, 1173), where the closed panel lies over them. */
	@Test
	public void iconsUnlockAndAct() throws Exception {
		PlusLockActivity activity = lockScreen(0);
		// Dragging the left icon upward unlocks with no action, while the right icon opens the
		// landing page.
		drag(activity, 109, 1173, 109, 900);
		assertTrue(activity.isFinishing());
		assertNull(started());

		activity = lockScreen(0);
		View menu = first(decor(activity), LockMenuView.class);
		// A nudge of 30 by 10 pixels is too short to unlock. The menu is visible again after the
		// later action.
		drag(activity, 109, 1173, 139, 1163);
		assertFalse(activity.isFinishing());
		drag(activity, 611, 1173, 611, 900);
		assertTrue(activity.isFinishing());
		assertEquals("https://recipes.example/today", started().getDataString());
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void screenOffBringsTheSameLockScreenBackReset() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		View guide = (View) first(decor(activity), ProgressBar.class).getParent();
		View menu = first(decor(activity), LockMenuView.class);
		// A cancelled move must not count as a slide. The panel drag that follows hides the guide
		// and the menu.
		touch(activity, MotionEvent.ACTION_DOWN, 360, 1140);
		touch(activity, MotionEvent.ACTION_MOVE, 100, 1140);
		touch(activity, MotionEvent.ACTION_CANCEL, 100, 1140);
		drag(activity, 100, 1200, 100, 600);
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.INVISIBLE, menu.getVisibility());

		// The activity is single-instance, so this intent reaches the existing activity through
		// newIntent. That call resets the guide to visible at bottom centre and shows the menu
		// again.
		Intent again = screenOff();
		assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE,
				app.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
		controller.newIntent(again);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) guide.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void panelDragsOpenAndBackClosesIt() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		View menu = first(decor(activity), LockMenuView.class);
		// Dragging up from near the bottom opens the panel, which hides the menu and raises the
		// soft keyboard.
		drag(activity, 100, 1200, 100, 600);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertTrue(shadowOf((android.view.inputmethod.InputMethodManager) app
				.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		// Back while the panel is open closes the panel instead of finishing the lock screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void engineChoiceIsKeptForTheNextLockScreen() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		// View 7 opens the engine list popup. Clicking entry 1 stores that engine in preferences.
		activity.findViewById(7).performClick();
		ListView engines = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		engines.getAdapter().getView(1, null, engines).performClick();

		activity = lockScreen(3);
		// The next lock screen starts with the stored engine's icon. Its search URL encodes the
		// space in the query as %20.
		ImageView engineIcon = activity.findViewById(7);
		assertEquals(BitmapLoader.loadBitmap(app, BitmapLoader.ResourcePaths.SearchDaumIcon, 0, 0, false),
				((android.graphics.drawable.BitmapDrawable) engineIcon.getDrawable()).getBitmap());
		((EditText) activity.findViewById(8)).setText("kimchi stew");
		activity.findViewById(9).performClick();
		assertEquals("https://m.search.daum.net/search?q=kimchi%20stew", started().getDataString());
	}

	@Test
	public void searchOpensTheQueryOrAsksForAWord() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		// With field 8 empty, search button 9 only shows a toast and the lock screen stays.
		activity.findViewById(9).performClick();
		assertEquals("Enter a search word.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(8)).setText("pasta");
		activity.findViewById(9).performClick();
		assertEquals("https://m.search.naver.com/search.naver?query=pasta", started().getDataString());
		assertTrue(activity.isFinishing());
		// The keyword reaches the server asynchronously after the launch, so the test polls for
		// it.
		waitFor(() -> server.keywords.contains("pasta"));

		// While locked, the search is not launched; its URL is saved for after unlock instead.
		setLocked(true);
		activity = lockScreen(3);
		((EditText) activity.findViewById(8)).setText("noodles");
		activity.findViewById(9).performClick();
		assertNull(started());
		assertEquals("https://m.search.naver.com/search.naver?query=noodles",
				PlusLockManager.getInstance(app).loadStringData(app, "pluslock_search_url", ""));
	}

	@Test
	public void shortcutsDialBrowseAndShoot() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		GridView grid = first(decor(activity), GridView.class);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Grid item 0 dials. A device with no phone type gets a toast instead, and the lock screen
		// stays open.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		grid.performItemClick(null, 0, 0);
		assertEquals("This device cannot make calls.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		grid.performItemClick(null, 0, 0);
		assertEquals(Intent.ACTION_DIAL, started().getAction());
		assertTrue(activity.isFinishing());

		// Item 1 opens a browser only once a launchable package for it exists. Item 2 starts image
		// capture and finishes the lock screen.
		installLauncherApp("com.android.chrome");
		activity = lockScreen(3);
		first(decor(activity), GridView.class).performItemClick(null, 1, 1);
		assertEquals("com.android.chrome", started().getComponent().getPackageName());

		activity = lockScreen(3);
		first(decor(activity), GridView.class).performItemClick(null, 2, 2);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
		assertTrue(activity.isFinishing());
	}

	private void pickApp(String packageName) throws Exception {
		// The picker appears only after a loading dialog, while installed apps are gathered, so
		// the test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogUtil.AppPickerDialog);
		DialogUtil.AppPickerDialog picker = (DialogUtil.AppPickerDialog) ShadowDialog.getLatestDialog();
		ListView list = first(picker.getWindow().getDecorView(), ListView.class);
		// Clicks every entry whose package matches. The picker must be closed afterwards, so a
		// package missing from the list fails the assertion.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((InstalledApp) list.getAdapter().getItem(i)).getPackageName().equals(packageName))
				list.performItemClick(null, i, i);
		assertFalse(picker.isShowing());
	}

	private boolean isFavorite(String packageName) {
		// Favorites are stored as one string, so a substring check is enough to tell whether a
		// package is present.
		return PlusLockManager.getInstance(app).loadStringData(app, "pluslock_favorite_app_info_list", "")
				.contains(packageName);
	}

	@Test
	public void favoritesAreAddedLaunchedAndRemoved() throws Exception {
		installLauncherApp("com.example.notes");
		PlusLockActivity activity = lockScreen(3);
		GridView grid = first(decor(activity), GridView.class);
		// Item 3 is still an empty favorite slot, so clicking it shows the loading dialog and then
		// the picker.
		grid.performItemClick(null, 3, 3);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogUtil.LoadingDialog));
		pickApp("com.example.notes");
		assertTrue(isFavorite("com.example.notes"));

		// Adding the same package again from slot 4 is refused with a toast.
		grid.performItemClick(null, 4, 4);
		pickApp("com.example.notes");
		assertEquals("This app is already a favorite.", ShadowToast.getTextOfLatestToast());

		activity = lockScreen(3);
		grid = first(decor(activity), GridView.class);
		// Once filled, slot 3 launches its app and finishes the lock screen.
		grid.performItemClick(null, 3, 3);
		assertEquals("com.example.notes", started().getComponent().getPackageName());
		assertTrue(activity.isFinishing());

		activity = lockScreen(3);
		grid = first(decor(activity), GridView.class);
		// A long click enters edit mode, where clicking the favorite opens an options dialog;
		// Cancel keeps the favorite.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		grid.performItemClick(null, 3, 3);
		DialogUtil.OptionsDialog remove = (DialogUtil.OptionsDialog) ShadowDialog.getLatestDialog();
		findButton(remove.getWindow().getDecorView(), "Cancel").performClick();
		assertTrue(isFavorite("com.example.notes"));

		// a touch on the panel leaves edit mode: the favorite launches again
		touch(activity, MotionEvent.ACTION_DOWN, 100, 1200);
		touch(activity, MotionEvent.ACTION_UP, 100, 1200);
		grid.performItemClick(null, 3, 3);
		assertEquals("com.example.notes", started().getComponent().getPackageName());

		activity = lockScreen(3);
		grid = first(decor(activity), GridView.class);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		grid.performItemClick(null, 3, 3);
		// Remove deletes the favorite from the stored list.
		findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove").performClick();
		assertFalse(isFavorite("com.example.notes"));
	}

	private static Button findButton(View view, String text) {
		// Returns the first button, in pre-order, whose text matches exactly, or null if none
		// does.
		for (Button button : find(view, Button.class, new ArrayList<Button>()))
			if (text.contentEquals(button.getText()))
				return button;
		return null;
	}

	@Test
	public void featuredAppsShowTheirImagesAndOpenOrWaitForUnlock() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		List<RoundedImageView> icons = find(decor(activity), RoundedImageView.class, new ArrayList<RoundedImageView>());
		// the menu row's host icon, then the three featured apps
		assertEquals(4, icons.size());
		// Icons load asynchronously. The click goes to the icon's grandparent, the view that
		// carries the click handler.
		waitFor(() -> icons.stream().allMatch(icon -> icon.getDrawable() != null));
		((View) icons.get(1).getParent().getParent()).performClick();
		assertEquals("https://recipes.example/today", started().getDataString());
		assertTrue(activity.isFinishing());

		// While locked, the featured app's URL is saved instead of opened.
		setLocked(true);
		activity = lockScreen(3);
		List<RoundedImageView> lockedIcons = find(decor(activity), RoundedImageView.class,
				new ArrayList<RoundedImageView>());
		((View) lockedIcons.get(2).getParent().getParent()).performClick();
		assertNull(started());
		assertEquals("https://club.example/join",
				PlusLockManager.getInstance(app).loadStringData(app, "pluslock_featured_app_url", ""));

		activity = lockScreen(3);
		// View 3 opens the host app itself.
		activity.findViewById(3).performClick();
		assertEquals(app.getPackageName(), started().getComponent().getPackageName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The stand-in's video content, shown to users of the grocery app, with its video cached and
	 * registered, as the host's part, with the player for that file.
	 */
	private PlusLockActivity videoLockScreen() throws Exception {
		// Installing this package is what makes the video content eligible for this user.
		PackageInfo grocery = new PackageInfo();
		grocery.packageName = "com.example.grocery";
		grocery.applicationInfo = new ApplicationInfo();
		grocery.applicationInfo.packageName = grocery.packageName;
		shadowOf(app.getPackageManager()).installPackage(grocery);
		Intent lock = lockIntent(3);
		String url = "http://127.0.0.1:18472/video/mealkit.mp4";
		// Waits until the video is cached and no download thread is left running. The file is then
		// complete before the player registration points at it.
		waitFor(() -> ImageCache.getCacheFilePath(url, true) != null
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MediaDownloadThread));
		// The file is registered with a 3000 ms duration and no preparation delay before open. The
		// player finds this info when the activity sets up playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ImageCache.getCacheFilePath(url, true)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		return open(lock);
	}

	@Test
	public void videoPlaysCountsDownAndOnceWatchedTheActionOpensTheLanding() throws Exception {
		PlusLockActivity activity = videoLockScreen();
		ProgressBar ring = first(decor(activity), ProgressBar.class);
		assertEquals(1, find(decor(activity), SurfaceView.class, new ArrayList<SurfaceView>()).size());
		assertTrue(shows(activity, "+10P") && shows(activity, "3"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shows(activity, "2"));
		// After 1 s of a 3000 ms video, the ring is at 1000/3000 of the 10,000-level drawable
		// range, which truncates to 3333.
		assertEquals(3333, ring.getProgressDrawable().getLevel());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// When playback ends, the video surface is removed and the action label appears.
		assertTrue(shows(activity, "Visit"));
		assertTrue(find(decor(activity), SurfaceView.class, new ArrayList<SurfaceView>()).isEmpty());

		// Once watched, the next lock screen shows no video, and the action slide opens the
		// offer's landing page.
		activity = lockScreen(3);
		assertTrue(find(decor(activity), SurfaceView.class, new ArrayList<SurfaceView>()).isEmpty());
		drag(activity, 360, 1140, 100, 1140);
		assertEquals("https://mealkit.example/offer", started().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAutoPlayTheActionSidePlaysTheVideo() throws Exception {
		// With auto-play off, no surface exists until the action slide. That slide plays the video
		// instead of unlocking.
		PlusLockManager.getInstance(app).saveBooleanData(app, "pluslock_auto_play_onoff", false);
		PlusLockActivity activity = videoLockScreen();
		assertTrue(find(decor(activity), SurfaceView.class, new ArrayList<SurfaceView>()).isEmpty());
		drag(activity, 360, 1140, 100, 1140);
		assertEquals(1, find(decor(activity), SurfaceView.class, new ArrayList<SurfaceView>()).size());
		assertFalse(activity.isFinishing());
		assertNull(started());
	}

	@Test
	public void countdownIsHiddenWithoutAVideo() throws Exception {
		// Layout 0 without video content hides the countdown's container but keeps its space.
		PlusLockActivity activity = lockScreen(0);
		assertEquals(View.INVISIBLE, ((View) first(decor(activity), ProgressBar.class).getParent()).getVisibility());
	}

	@Test
	public void closingReleasesThePanelImages() throws Exception {
		PlusLockActivity activity = lockScreen(3);
		GridView grid = first(decor(activity), GridView.class);
		// View 11 in the first grid cell holds the call shortcut icon. Destroying the activity
		// clears its drawable.
		ImageView call = grid.getChildAt(0).findViewById(11);
		assertNotNull(call.getDrawable());
		controller.pause().stop().destroy();
		assertNull(call.getDrawable());
	}
}
