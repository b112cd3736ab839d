/*
 * Keeps a hashed signature marker in files under external storage and checks later runs against
 * it. generateSignatureNumber yields an encrypted number, and buildSignatureEntries turns a
 * signature into three "key=md5" lines. createSignatureFiles writes those lines on a background
 * thread into one file per base path from getSignaturePaths, using directory and file names hashed
 * from the app key and hash key. verifySignature reads the same files back and compares them line
 * by line. Writer and reader both depend on getDirName, getFileName and getSignaturePaths giving
 * the same values, so changing any of them orphans files already written.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import com.igaworks.adpopcorn.pluslock.core.PlusLockUpdateLog;
import com.igaworks.core.AESGetPuid;
import com.igaworks.core.DeviceIDManger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SignatureManager {

	// Picks a random number whose range depends on the digit sum of the SDK version, then encrypts it
	public static String generateSignatureNumber(boolean isClean) {
		int sigNum;
		String version = PlusLockUpdateLog.SDK_VERSION.replace("a", "");
		Random random = new Random();
		String[] array = version.split("\\.");
		int sum = 0;
		for (int i = 0; i < array.length; i++)
			sum += Integer.parseInt(array[i]);
		// last is the final digit of the version's digit sum; for parts 3, 2 and 4 the sum is 9,
		// so last is 9.
		int last = sum % 10;
		try {
			// Clean numbers fall in the block that starts at last*100000: for last 9 that is
			// 900000..999999, and for last 0 it is 1..99999 because 0 is bumped to 1.
			if (isClean) {
				int r = random.nextInt(100000) + last * 100000;
				if (r == 0)
					r = 1;
				sigNum = r;
			} else {
				// Non-clean numbers avoid that block. Last 9 gives 1..899999 and last 0 gives
				// 100000..999998. Any other last picks, with even odds, either 1..last*100000-1 or
				// (last+1)*100000..999998, since nextInt's bound is exclusive.
				if (last != 0) {
					if (last == 9) {
						int r = random.nextInt(9 * 100000);
						if (r == 0)
							r = 1;
						sigNum = r;
					} else {
						if (random.nextInt(2) >= 1) {
							int start = (last + 1) * 100000;
							int end = 999999;
							sigNum = random.nextInt(end - start) + start;
						} else {
							int r = random.nextInt(last * 100000);
							if (r == 0)
								r = 1;
							sigNum = r;
						}
					}
				} else {
					int start = (last + 1) * 100000;
					int end = 999999;
					sigNum = random.nextInt(end - start) + start;
				}
			}
		} catch (Exception e) {
			// A non-numeric version part makes parseInt throw, which leaves 1 for clean and -1
			// otherwise.
			if (isClean) {
				sigNum = 1;
			} else {
				sigNum = -1;
			}
		}

		String signature = "";
		// If encryption throws, the method returns the empty string.
		try {
			signature = AESGetPuid.encrypt("" + sigNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signature;
	}

	public static List getSignaturePaths() {
		List<String> paths = new ArrayList<String>();
		paths.add("/Android/data/");
		paths.add("/System/data/");
		paths.add("/data/build/");
		return paths;
	}

	/**
	 * Does nothing without write permission; otherwise it returns at once and writes on a new
	 * thread, so the files may not exist yet when it returns.
	 */
	public static void createSignatureFiles(final Context context, final String signature) {
		if (!checkStoragePermission(context)) {
			return;
		}

		new Thread(new Runnable() {
			public void run()
			{
				try {
					String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

					String dirName = getDirName(context);
					String fileName = getFileName(context);

					List<Pair<String, String>> nvpList = buildSignatureEntries(context, signature);
					List<String> dirPaths = getSignaturePaths();

					for (String path : dirPaths) {
						File myDirectory = new File(externalStoragePath + path + dirName);
						if (!myDirectory.exists())
							myDirectory.mkdirs();

						File myFile = new File(myDirectory, fileName);
						// Existing files are never overwritten, so a file holding older values
						// stays unchanged.
						if (!myFile.exists()) {
							DebugLog.log(context, "APSignatureManager", "createSignature > " + nvpList.get(0).second + "\n" + nvpList.get(1).second, 3);
							FileOutputStream stream = new FileOutputStream(myFile);
							PrintWriter pw = new PrintWriter(stream);
							// Each line is the full entry string, such as "build.serial=" followed
							// by the hash, which is what verifySignature later reads back.
							for (Pair<String, String> nvp : nvpList)
								pw.println(nvp.second);

							pw.flush();
							pw.close();
							stream.close();
						} else {
							DebugLog.log(context, "APSignatureManager", "createSignature > already exist file : " + path, 3);
						}
					}
				} catch (Exception ex) {
					if (ex != null)
						DebugLog.log(context, "APSignatureManager", ex.toString(), 3);
				}
			}
		}).start();
	}

	public static boolean checkStoragePermission(Context context) {
		try {
			int result = -1;

			// Uses checkSelfPermission on API 23 and above and PackageManager.checkPermission
			// below it; any exception counts as denied.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				result = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				result = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						context.getPackageName());
			}

			if (result == PackageManager.PERMISSION_GRANTED) {
				DebugLog.log(context, "APSignatureManager", "checkPermission : PERMISSION_GRANTED", 3);
				return true;
			} else {
				DebugLog.log(context, "APSignatureManager", "checkPermission : PERMISSION_DENIED", 3);
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns false only when an existing file holds a line with an unknown key or a value that
	 * differs from the entry built for currentSig. Missing permission, missing files and any
	 * exception all count as valid.
	 */
	public static boolean verifySignature(Context context, String currentSig) {
		if (!checkStoragePermission(context))
			return true;

		boolean isValid = true;

		try {
			List<Pair<String, String>> nvpList = buildSignatureEntries(context, currentSig);
			String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirName = getDirName(context);
			String fileName = getFileName(context);
			List<String> signaturePaths = getSignaturePaths();

			for (String path : signaturePaths) {
				File myFile = new File(externalStoragePath + path + dirName + "/" + fileName);
				if (myFile.exists()) {

					FileInputStream stream = new FileInputStream(myFile);
					BufferedReader br = new BufferedReader(new InputStreamReader(stream));
					// Reading stops at the first failing line, but the outer loop still visits the
					// remaining paths, and nothing there can set isValid back to true.
					for(String line; (line = br.readLine()) != null; )
					{
						String key = null;
						if(line.contains("build.serial="))
							key = "build.serial=";
						else if(line.contains("build.version="))
							key = "build.version=";
						else if(line.contains("build.sign="))
							key = "build.sign=";

						if(key == null)
						{
							DebugLog.log(context, "APSignatureManager", "not valid sig > myFile.exists() is true but not valid key : " + line, 3);
							isValid = false;
							break;
						}

						for (Pair<String, String> nvp : nvpList) {
							String value = null;
							try { value = line.replace(key + "=", ""); } catch (Exception e) { value = null; }

							// An empty computed or stored sign value skips the comparison for that
							// entry instead of failing it.
							if(key.equals("build.sign=") && ((nvp.second == null || nvp.second.equals("")) || (value == null || value.equals("")))) {
								DebugLog.log(context, "APSignatureManager", "cannot find sign value.", 3);
								continue;
							}


							// Only the entry whose key matches the line's key is compared, and any
							// difference marks the signature invalid.
							if (nvp.first.equals(key) && !value.equals(nvp.second)) {
								DebugLog.log(context, "APSignatureManager",
										"not valid sig > myFile.exists() is true but key/value : nvp.getName() = " + nvp.first + ", nvp.getValue() = " + nvp.second + ", stored = " + value,
										3);
								isValid = false;
								break;
							}
						}

						if(!isValid) {
							break;
						}
					}
					stream.close();
					br.close();
				}
				else {
					DebugLog.log(context, "APSignatureManager", "myFile.exists() is false : " + externalStoragePath + path + dirName + "/" + fileName, 3);
					// A missing file at any path starts a full asynchronous write pass, which
					// fills only the paths still lacking the file, while verification goes on with
					// the other paths.
					createSignatureFiles(context, currentSig);
				}
			}

			return isValid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * build.serial and build.sign both hash the signature and build.version hashes Build.PRODUCT,
	 * so the stored lines tie one signature to the device product name.
	 */
	public static List buildSignatureEntries(Context context, String signature) {
		List<Pair<String, String>> entries = new ArrayList<Pair<String, String>>();

		String buildSerial = "build.serial=" + DeviceIDManger.getMd5Value(signature);
		String buildVersion = "build.version=" + DeviceIDManger.getMd5Value(Build.PRODUCT);

		entries.add(new Pair("build.serial=", buildSerial));
		entries.add(new Pair("build.version=", buildVersion));

		try {
			String buildSign = "build.sign=" + DeviceIDManger.getMd5Value(signature);
			entries.add(new Pair("build.sign=", buildSign));
		} catch (Exception ex) {
			if (ex != null)
				DebugLog.log(context, "APSignatureManager", ex.toString(), 3);
		}


		return entries;
	}

	/**
	 * If the app key cannot be read, the empty string is hashed, so the directory name stays
	 * stable but no longer differs between apps.
	 */
	private static String getDirName(Context context) {
		String appKey = "";
		try {
			appKey = PlusLockIdentity.getInstance(context).getAppKey(context);
		} catch (Exception ex) {
			appKey = "";
		}
		return "com." + DeviceIDManger.getMd5Value(appKey);
	}

	/**
	 * The file name hashes the hash key with ".dat" appended, and the same empty-string fallback
	 * applies.
	 */
	private static String getFileName(Context context) {
		String hashKey = "";
		try {
			hashKey = PlusLockIdentity.getInstance(context).getHashKey(context);
		} catch (Exception ex) {
			hashKey = "";
		}
		return "data_" + DeviceIDManger.getMd5Value(hashKey + ".dat");
	}
}
