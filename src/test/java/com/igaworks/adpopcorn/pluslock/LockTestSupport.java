/*
 * Base class for the Robolectric tests. Before each test it clears the SDK singletons, starts
 * LockServer on its fixed port and waits until the ad id is known; after each test it stops the
 * server. Helpers set permissions, activate, start the service and turn the screen off. waitFor
 * and screenOff drive the main looper while polling, because answers from background threads are
 * posted there.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.core2.PlusLockIdentity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.LockServer;

/**
 * Starts the stand-in server and clears the SDK's process-wide singletons, which Robolectric keeps
 * between tests, so each test starts like a fresh process.
 */
public abstract class LockTestSupport {

	protected Application app;
	protected LockServer server;

	@Before
	public void startHost() throws Exception {
		// The reset comes before the application is taken and the server starts, so no getInstance
		// call in this test reuses an object from the last test.
		resetSingletons();
		app = RuntimeEnvironment.getApplication();
		server = LockServer.start(LockServer.PORT);
		// The ad id arrives from a background fetch; requests made before it carry an empty usn.
		// The fetch thread then stores it, which runs the one-time settings migration.
		waitFor(() -> PlusLockIdentity.getInstance(app).getUsn(app).length() > 0 && Thread.getAllStackTraces()
				.keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("AdIdFetchThread")));
	}

	protected static void resetSingletons() throws Exception {
		// Each class keeps its singleton in a static field named instance; the lookup throws at
		// setup if either field is missing.
		for (Class<?> type : new Class<?>[] { PlusLockManager.class, PlusLockIdentity.class }) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void grantPermissions() {
		setPermissions(true);
	}

	/**
	 * Both the runtime grant and the package manager's answer, which for this app's own manifest
	 * permissions is "granted" while they stay in its requested list.
	 */
	protected void setPermissions(boolean granted) {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		String[] asked = { Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (granted) {
			shadowOf(app).grantPermissions(asked);
		} else {
			shadowOf(app).denyPermissions(asked);
			// Denying also cuts the requested list down to INTERNET, marked granted, so the
			// package manager stops counting the two asked permissions as granted.
			info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
			info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		}
	}

	/** Runs the main looper until the condition holds; background requests post their answers there. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 10-second deadline; past it the wait fails with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to post before the next drain.
			Thread.sleep(10);
		}
	}

	/** Activates against the stand-in server, as the host app does with the permissions granted. */
	protected void activate() throws Exception {
		grantPermissions();
		// No callback is passed; activation is detected by polling isActivated instead.
		PlusLockManager.getInstance(app).activateLockScreen(app, true, null);
		waitFor(() -> PlusLockManager.getInstance(app).isActivated(app));
	}

	protected ServiceController<IgawPlusLockService> startService() {
		// Creates the service, then delivers one start command with flags 0 and start id 1.
		return Robolectric.buildService(IgawPlusLockService.class).create().startCommand(0, 1);
	}

	/** Turns the screen off and returns the lock screen the service starts, or null. */
	protected Intent screenOff() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Polls for 3 seconds; returns null if no activity was started by then.
		long end = System.currentTimeMillis() + 3000;
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return started;
	}
}
