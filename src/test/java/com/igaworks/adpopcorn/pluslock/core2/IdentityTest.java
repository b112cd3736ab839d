/*
 * Exercises the lock SDK's identity, signature, time, logging and asset helpers under Robolectric,
 * using the app, grantPermissions and waitFor helpers of LockTestSupport. Identity values come
 * back from PlusLockIdentity, are cached in PlusLockManager preferences, and give way to a usn
 * saved in preferences. buildIdentity joins encrypted check numbers with a timestamp, so the test
 * decrypts each part to see which checks passed. The install helper adds a bare package to the
 * shadow package manager, which is how the store, emulator and debug checks are switched within a
 * single test.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.igaworks.adpopcorn.pluslock.LockTestSupport;
import com.igaworks.adpopcorn.pluslock.core.BitmapLoader;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.core.DeviceIDManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends LockTestSupport {

	/**
	 * Registers a package with only its name and an ApplicationInfo. Package-presence checks in
	 * the code under test then see it as installed for the rest of the same test.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The number behind a signature part, read with the key of the AES stand-in it went through. */
	private static int signatureNumber(String part) throws Exception {
		// The key bytes also serve as the CBC IV, so the same value must be used for both. The
		// decrypted text must be plain decimal digits, or parseInt throws.
		byte[] key = "stand-in-key-16b".getBytes();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		// The part is Base64 with no line wraps. A wrong key or bad padding makes doFinal throw,
		// which fails the test instead of yielding a wrong number.
		return Integer.parseInt(new String(cipher.doFinal(Base64.decode(part, Base64.NO_WRAP))));
	}

	@Test
	public void identityValuesComeFromManifestAdIdAndAccounts() throws Exception {
		PlusLockIdentity identity = PlusLockIdentity.getInstance(app);
		// Both keys are fixed strings for the test app. The ad id is only checked for its
		// 36-character length, not its content.
		assertEquals("food2-media-key", identity.getAppKey(app));
		assertEquals("food2-hash-key", identity.getHashKey(app));
		assertEquals(36, identity.getAdId(app).length());
		// With no usn saved, getUsn falls back to the ad id.
		assertEquals(identity.getAdId(app), identity.getUsn(app));
		// The ad id is also persisted under pluslock_adid, so a read through PlusLockManager
		// returns the same value.
		assertEquals(identity.getAdId(app), PlusLockManager.getInstance(app).loadStringData(app, "pluslock_adid", ""));

		// Before permissions are granted and accounts exist, the result is the empty string rather
		// than null.
		assertEquals("", identity.getGoogleAccounts(app));
		grantPermissions();
		shadowOf(AccountManager.get(app)).addAccount(new Account("cook@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("chef@example.com", "com.google"));
		// Two accounts give 81 characters: two 40-digit SHA-1 hex digests plus one separator. The
		// account added first comes first.
		String accounts = identity.getGoogleAccounts(app);
		assertEquals(81, accounts.length());
		assertTrue(accounts.startsWith(digestOf("cook@example.com")));
	}

	/**
	 * Lowercase hex SHA-1 of the UTF-8 bytes, written with %02x so every byte gives two digits. A
	 * 20-byte digest therefore always becomes exactly 40 characters.
	 */
	private static String digestOf(String value) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@Test
	public void savedUsnWinsOverTheAdId() {
		// commit writes synchronously, so the value is stored before loadUsn reads it.
		app.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit()
				.putString("adpopcorn_sdk_usn", "user-7").commit();
		PlusLockIdentity identity = PlusLockIdentity.getInstance(app);
		// loadUsn pulls the saved value into the identity, and getUsn then returns it in place of
		// the ad id.
		identity.loadUsn(app);
		assertEquals("user-7", identity.getUsn(app));
	}

	@Test
	public void storeCheckAndHmac() throws Exception {
		PlusLockIdentity identity = PlusLockIdentity.getInstance(app);
		// The store check stays false until that package is installed within this test.
		assertFalse(identity.isStoreInstalled(app));
		install("com.kt.olleh.storefront");
		assertTrue(identity.isStoreInstalled(app));
		// hmacMd5 returns the 16-byte MAC as 32 lowercase hex digits.
		assertEquals("80070713463e7749b90c2dc24911e275",
				identity.hmacMd5("key", "The quick brown fox jumps over the lazy dog"));
	}

	@Test
	public void identityJoinsSignatureEmulatorAndRootNumbers() throws Exception {
		// The identity string splits on '|' or '-' into exactly four parts: a signature number, a
		// second check number, a third number not checked here, and a Unix time in seconds.
		String[] parts = PlusLockIdentity.getInstance(app).buildIdentity(app, "").split("[|-]");
		assertEquals(4, parts.length);
		// version 1.3.5 sums to 9: a clean check draws 900000..999999, a failed one below 900000
		assertTrue(signatureNumber(parts[0]) < 900000);
		assertTrue(signatureNumber(parts[1]) >= 900000);
		// The last argument allows 5 seconds of drift between building the string and reading the
		// clock.
		assertEquals(System.currentTimeMillis() / 1000L, Long.parseLong(parts[3]), 5);

		// Installing this one package is enough to move the second number into the failed range.
		install("com.bignox.app.noxservice");
		parts = PlusLockIdentity.getInstance(app).buildIdentity(app, "").split("[|-]");
		assertTrue(signatureNumber(parts[1]) < 900000);
	}

	@Test
	public void signatureFilesAreWrittenOnceThenChecked() throws Exception {
		// Permissions are granted first because the signature file is written to external storage.
		grantPermissions();
		assertTrue(SignatureManager.verifySignature(app, "signature-1"));
		// The expected path uses the MD5 of the app key and the MD5 of the hash key with .dat
		// appended. It must match the path that verifySignature writes to.
		File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com."
				+ DeviceIDManger.getMd5Value("food2-media-key") + "/data_"
				+ DeviceIDManger.getMd5Value("food2-hash-key.dat"));
		// The write finishes asynchronously. Polling until the file is non-empty stops the next
		// checks from running while no file exists yet.
		waitFor(() -> file.length() > 0);
		// Once a signature is stored, the same value verifies and any other value is rejected.
		assertTrue(SignatureManager.verifySignature(app, "signature-1"));
		assertFalse(SignatureManager.verifySignature(app, "signature-2"));
	}

	@Test
	public void ticksAndDates() {
		DateTimeUtil time = DateTimeUtil.getInstance();
		// The tick offset maps to 0 ms, and 10,000,000 more ticks map to 1000 ms. Each millisecond
		// is therefore 10,000 ticks.
		assertEquals(0L, time.ticksToMillis(621355968000000000L));
		assertEquals(1000L, time.ticksToMillis(621355968000000000L + 10000000L));
		// isAfter is true when the second time is later than the first. An unparsable value gives
		// false instead of throwing.
		assertTrue(time.isAfter("2026-12-15 10:00", "2026-12-15 10:01"));
		assertFalse(time.isAfter("2026-12-15 10:00", "not a date"));
	}

	@Test
	public void debugLogSpeaksOnlyWithTheDebugPackage() {
		// cachedLevel is static. Resetting it to 0 makes the next log call check again for the
		// debug package instead of reusing a level cached by an earlier call.
		DebugLog.cachedLevel = 0;
		ShadowLog.clear();
		// A level-3 message stays silent while the debug package is absent.
		DebugLog.log(app, "tag", "hidden", 3);
		assertTrue(ShadowLog.getLogsForTag("tag").isEmpty());

		DebugLog.cachedLevel = 0;
		install("com.igaworks.adpopcorn.debug");
		DebugLog.log(app, "tag", "shown", 3);
		assertEquals("shown", ShadowLog.getLogsForTag("tag").get(0).msg);
		// Reset again so the level cached with the debug package installed does not leak into
		// other tests.
		DebugLog.cachedLevel = 0;
	}

	@Test
	public void assetBitmapsLoadByPathOnly() {
		// The requested 88 by 88 size is applied to the decoded bitmap.
		Bitmap call = BitmapLoader.loadBitmap(app, BitmapLoader.ResourcePaths.ShortcutCallIcon, 88, 88, false);
		assertNotNull(call);
		assertEquals(88, call.getWidth());
		// Asset paths must be relative: the same path with a leading slash returns null.
		assertNull(BitmapLoader.loadBitmap(app, "/igaworks/pluslock/res/img_left_guide_default.png", 0, 0, false));
		assertNotNull(BitmapLoader.loadBitmap(app, "igaworks/pluslock/res/img_left_guide_default.png", 0, 0, false));
	}
}
