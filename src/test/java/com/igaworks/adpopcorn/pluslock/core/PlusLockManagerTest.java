/*
 * Robolectric tests of PlusLockManager's public calls, each starting from the fresh state
 * LockTestSupport sets up. They cover activation and deactivation against the server, refusal
 * without the app key, the package check on the stored flag and reward history. They also cover
 * the permission flow with its prompt and settings dialog, the reward-info callback, custom
 * events, typed and list storage, the separate stores, the one-time move from the old
 * SharedPreferences, and logout. Callback results are collected in lists and awaited with waitFor.
 */
package com.igaworks.adpopcorn.pluslock.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import com.igaworks.adpopcorn.pluslock.LockTestSupport;
import com.igaworks.adpopcorn.pluslock.dialog.DialogUtil;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;
import com.igaworks.impl.CommonFrameworkFactory;
import com.igaworks.impl.CommonFrameworkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlusLockManagerTest extends LockTestSupport {

	/**
	 * Shared by all calls in a test, so each index is the result of one call, in the order the
	 * answers arrived.
	 */
	private final List<ResultModel> results = new ArrayList<ResultModel>();

	private PlusLockManager manager() {
		return PlusLockManager.getInstance(app);
	}

	@Test
	public void activationAndDeactivationReachTheServer() throws Exception {
		// two activations at once: each caller hears its own answer
		List<ResultModel> first = new ArrayList<ResultModel>();
		// Two activations are started before either answers; waitFor needs one answer in each
		// list.
		manager().activateLockScreen(app, true, first::add);
		manager().activateLockScreen(app, true, results::add);
		waitFor(() -> first.size() == 1 && results.size() == 1);
		assertTrue(results.get(0).isResult());
		assertTrue(manager().isActivated(app));

		manager().activateLockScreen(app, false, results::add);
		// Read right after the call with no waitFor, so the deactivation's result has already
		// arrived when activateLockScreen returns.
		assertTrue(results.get(1).isResult());
		assertFalse(manager().isActivated(app));

		// the server forgets the usn: its reward history then refuses it
		String[] point = { "0" };
		// The history request is sent again on every poll until an answer carries a null point;
		// earlier answers may still carry one.
		waitFor(() -> {
			manager().requestRewardHistory(app, history -> point[0] = history.getPoint());
			return point[0] == null;
		});
	}

	@Test
	public void activationWithoutMediaKeyIsRefused() throws Exception {
		// Removing igaworks_app_key from the manifest meta-data makes activation fail with code
		// 100 and leaves the app inactive.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("igaworks_app_key");
		manager().activateLockScreen(app, true, results::add);
		waitFor(() -> results.size() == 1);
		assertFalse(results.get(0).isResult());
		assertEquals(100, results.get(0).getResultCode());
		assertFalse(manager().isActivated(app));
	}

	@Test
	public void activationFlagUnderAnotherPackageReadsInactive() {
		// The stored flag counts only with a stored package name equal to this app's; deactivate
		// then clears it.
		manager().saveBooleanData(app, "activate_lockcreen", true);
		manager().saveStringData(app, "activate_package_name", "com.other.app");
		assertFalse(manager().isActivated(app));
		manager().saveStringData(app, "activate_package_name", app.getPackageName());
		assertTrue(manager().isActivated(app));
		manager().deactivate(app);
		assertFalse(manager().isActivated(app));
	}

	@Test
	public void rewardHistoryComesFromTheLedger() throws Exception {
		activate();
		List<RewardHistoryModel> history = new ArrayList<RewardHistoryModel>();
		manager().requestRewardHistory(app, history::add);
		waitFor(() -> history.size() == 1);
		// The ledger answers point "0" in unit "P", with the gauge on.
		assertEquals("0", history.get(0).getPoint());
		assertEquals("P", history.get(0).getUnit());
		assertTrue(history.get(0).hasGauge());
	}

	@Test
	public void permissionCheckActivatesPromptsThenShowsSettingsDialog() throws Exception {
		setPermissions(false);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		manager().activateWithPermissionCheck(host, true, results::add);
		// The first call with permissions denied prompts for GET_ACCOUNTS first and reports
		// nothing yet.
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(results.isEmpty());

		// A second call while still denied shows an OptionsDialog. Its Settings button opens this
		// app's details screen and dismisses the dialog.
		manager().activateWithPermissionCheck(host, true, results::add);
		DialogUtil.OptionsDialog dialog = (DialogUtil.OptionsDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		findButton(dialog.getWindow().getDecorView(), "Settings").performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertFalse(dialog.isShowing());

	}

	@Test
	public void permissionCheckWithPermissionsActivates() throws Exception {
		grantPermissions();
		manager().activateWithPermissionCheck(app, true, results::add);
		waitFor(() -> results.size() == 1);
		assertTrue(manager().isActivated(app));
	}

	@Test
	public void permissionAnswerActivatesOrReportsNoPermissions() throws Exception {
		String[] asked = { Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Deactivating first makes its answer results[0], so the permission answers below start at
		// index 1.
		manager().activateLockScreen(app, false, results::add);
		// another request's answer, then a cancelled prompt: neither activates
		manager().onRequestPermissionResult(app, 1, asked,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// An empty answer, as from a cancelled prompt, reports No Permissions. The reward history
		// that follows comes back with a null point, so neither answer activated.
		manager().onRequestPermissionResult(app, 0, new String[0], new int[0]);
		assertEquals("No Permissions", results.get(1).getResultMsg());
		String[] point = { "none" };
		manager().requestRewardHistory(app, history -> point[0] = history.getPoint());
		waitFor(() -> !"none".equals(point[0]));
		assertNull(point[0]);

		// One denial among the answers gives code -1 with No Permissions.
		manager().onRequestPermissionResult(app, 0, asked,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertEquals(-1, results.get(2).getResultCode());
		assertEquals("No Permissions", results.get(2).getResultMsg());

		// With everything granted, activation runs; its answer is awaited as the fourth result.
		manager().onRequestPermissionResult(app, 0, asked,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		waitFor(() -> results.size() == 4);
		assertTrue(manager().isActivated(app));
	}

	@Test
	public void rewardInfoCallbackHearsChanges() {
		// One-element arrays act as holders a lambda can change.
		int[] calls = { 0 };
		manager().setRewardInfoCallback(app, () -> calls[0]++);
		// The callback runs during notifyRewardInfoChanged, so the count can be checked at once.
		manager().notifyRewardInfoChanged();
		assertEquals(1, calls[0]);
	}

	@Test
	public void customEventArrivesJoinedWithVersion() {
		manager().sendCustomEvent("lock", "open");
		List<String> events = ((CommonFrameworkImpl) CommonFrameworkFactory.getCommonFramework()).events;
		// Group and name join as "pluslock/lock_open/" followed by the SDK version.
		assertEquals("pluslock/lock_open/" + PlusLockUpdateLog.SDK_VERSION, events.get(events.size() - 1));
	}

	@Test
	public void typedValuesFallBackWhenMissingOrUnparsable() {
		// A missing key or the unparsable "abc" gives the fallback 7, while a stored 42 reads
		// back. "yes" reads as false, not as the fallback, and an empty string counts as missing.
		assertEquals(7L, manager().loadLongData(app, "n", 7L));
		manager().saveStringData(app, "n", "abc");
		assertEquals(7L, manager().loadLongData(app, "n", 7L));
		manager().saveLongData(app, "n", 42L);
		assertEquals(42L, manager().loadLongData(app, "n", 7L));

		assertTrue(manager().loadBooleanData(app, "b", true));
		manager().saveStringData(app, "b", "yes");
		assertFalse(manager().loadBooleanData(app, "b", true));

		manager().saveStringData(app, "s", "");
		assertEquals("fallback", manager().loadStringData(app, "s", "fallback"));
	}

	@Test
	public void listsMatchWholeItemsIgnoringCase() {
		// Items are joined with "/". "CD" is not added because "cd" matches it ignoring case, and
		// "b" is added because only whole items match, not the "b" inside "ab".
		manager().saveListData(app, "list", "ab");
		manager().saveListData(app, "list", "cd");
		manager().saveListData(app, "list", "b");
		manager().saveListData(app, "list", "CD");
		assertTrue(manager().isExistData(app, "list", "CD"));
		assertTrue(manager().isExistData(app, "list", "b"));
		assertEquals("ab/cd/b", manager().loadStringData(app, "list", ""));
		manager().clearListData(app, "list");
		assertFalse(manager().isExistData(app, "list", "ab"));
	}

	@Test
	public void customIntCampaignAndPushFilesKeepTheirOwnValues() {
		manager().saveCustomInt(app, "custom", "k", 3);
		assertEquals(3, manager().loadCustomInt(app, "custom", "k", 0));
		// Clearing the custom file brings its int back to the fallback 0.
		manager().clearCustomData(app, "custom");
		assertEquals(0, manager().loadCustomInt(app, "custom", "k", 0));

		manager().saveCampaignData(app, "pluslock_all_info_model", "{}");
		manager().saveInHousePushData(app, "101", "shown");
		assertEquals("{}", manager().loadCampaignData(app, "pluslock_all_info_model", ""));
		// Clearing the push store leaves the campaign store alone.
		manager().clearInHousePushData(app);
		assertEquals("", manager().loadInHousePushData(app, "101", ""));
		assertEquals("{}", manager().loadCampaignData(app, "pluslock_all_info_model", ""));
	}

	@Test
	public void migrationCopiesOnlyValuesThatDifferFromDefaults() throws Exception {
		// Marking the migration as not done, then resetting the singletons, makes the next
		// getInstance run the migration again.
		manager().saveBooleanData(app, "pluslock_sp_migration", false);
		resetSingletons();
		app.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE).edit()
				.putBoolean("activate_lockcreen", true).putString("activate_package_name", app.getPackageName())
				.putString("pluslock_favorite_app_info_list", "").putBoolean("pluslock_auto_play_onoff", true)
				.putString("pluslock_config_gauge", "5").commit();
		// Values that differ from the defaults are copied: the activation flag with its package,
		// and gauge "5". The empty app list and the true auto-play are not.
		// pluslock_auto_download_options was never in the old file, yet it reads 0 rather than the
		// fallback -1.
		assertTrue(manager().isActivated(app));
		assertEquals("5", manager().loadStringData(app, "pluslock_config_gauge", ""));
		assertEquals("none", manager().loadStringData(app, "pluslock_favorite_app_info_list", "none"));
		assertEquals("none", manager().loadStringData(app, "pluslock_auto_play_onoff", "none"));
		assertEquals(0L, manager().loadLongData(app, "pluslock_auto_download_options", -1L));

		// done once: a later legacy change is not copied
		app.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE).edit()
				.putString("pluslock_config_gauge", "9").commit();
		// The migration ran once, so the later "9" in the old file is not copied.
		assertEquals("5", manager().loadStringData(app, "pluslock_config_gauge", ""));
	}

	@Test
	public void logoutClearsActivationAndContent() throws Exception {
		activate();
		manager().saveCampaignData(app, "pluslock_all_info_model", "{}");
		manager().saveLongData(app, "pluslock_lockscreen_ux_type", 0L);
		// Logout clears activation and campaign data and sets the UX type to 3, whatever it was.
		manager().logout(app);
		assertFalse(manager().isActivated(app));
		assertEquals("", manager().loadCampaignData(app, "pluslock_all_info_model", "x"));
		assertEquals(3L, manager().loadLongData(app, "pluslock_lockscreen_ux_type", 0L));
	}

	/**
	 * A depth-first search of the view tree for a Button whose text equals the given one; null
	 * when none matches.
	 */
	static Button findButton(android.view.View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText()))
			return (Button) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = findButton(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
