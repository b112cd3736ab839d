/*
 * Keeps lock screen settings on the device and drives activation of the lock screen against the
 * server, through one shared instance. Most typed load and save methods go through PropertyStore,
 * and each first calls migrateLegacyData, so values in the older shared preference file are copied
 * over once before any read or write. Campaign, in-house push and custom int values bypass that
 * path and stay in plain SharedPreferences files. Activation runs from
 * activateWithPermissionCheck, either straight into activateLockScreen or through a permission
 * prompt that onRequestPermissionResult answers; a successful ACTIVATE reply stores
 * activate_lockcreen and activate_package_name, which isActivated reads back. The resultCallback
 * field is shared by these paths, so the last caller's callback receives the outcome.
 */
package com.igaworks.adpopcorn.pluslock.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.igaworks.adpopcorn.pluslock.IgawPlusLockService;
import com.igaworks.adpopcorn.pluslock.core2.DebugLog;
import com.igaworks.adpopcorn.pluslock.core2.DialogListener;
import com.igaworks.adpopcorn.pluslock.core2.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.dialog.DialogUtil;
import com.igaworks.adpopcorn.pluslock.json.JsonParser;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;
import com.igaworks.adpopcorn.pluslock.net.ApiRequester;
import com.igaworks.adpopcorn.pluslock.net.ApiResponseListener;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockResultCallback;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardHistoryCallback;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardInfoCallback;
import com.igaworks.adpopcorn.pluslock.property.PropertyStore;
import com.igaworks.impl.CommonFrameworkFactory;
import com.igaworks.impl.CommonFrameworkImpl;

import java.util.HashMap;
import java.util.Map;

public class PlusLockManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static PlusLockManager instance;
	private CommonFrameworkImpl commonFramework;

	private IPlusLockRewardInfoCallback rewardInfoCallback;

	/**
	 * The explanation dialog currently on screen. A new check dismisses the old one before
	 * building another, and both buttons dismiss it.
	 */
	private DialogUtil.OptionsDialog permissionDialog = null;

	/**
	 * Caches the "pluslock_sp_migration" marker in memory, so once it is true migrateLegacyData
	 * returns without touching PropertyStore.
	 */
	private boolean migrated = false;

	/**
	 * Set by activateLockScreen and activateWithPermissionCheck. It is read later by
	 * onRequestPermissionResult and by the deactivation branch.
	 */
	private IPlusLockResultCallback resultCallback;

	/**
	 * Lazily creates the single instance. The Context argument is not used.
	 */
	public static PlusLockManager getInstance(Context context) {
		if (instance == null) {
			instance = new PlusLockManager();
		}
		return instance;
	}

	/**
	 * Reads the named preference file in private mode without going through PropertyStore or
	 * the migration.
	 */
	public int loadCustomInt(Context context, String dbName, String key,
			int defaultValue) {

		if (context == null)
			return defaultValue;

		SharedPreferences preferrences = context.getSharedPreferences(dbName,
				Context.MODE_PRIVATE);
		int savedValue = preferrences.getInt(key, defaultValue);
		DebugLog.log(context, "PlusLockSDK", "loadCustomIntData : key : "
				+ key + ", value : " + savedValue, 3);
		return savedValue;
	}

	/**
	 * Any exception, from the migration or from the read, leaves value at defaultValue, so callers
	 * cannot tell a failure from a missing key.
	 */
	public long loadLongData(Context context, String key, long defaultValue) {

		if (context == null)
			return defaultValue;

		long value = defaultValue;
		try {
			// 기존 SharedPrefernces 데이터 전환을 위한 처리
			migrateLegacyData(context);

			value = PropertyStore.getLong(context, key, defaultValue);
			DebugLog.log(context, "PlusLockSDK", "loadLongData : key : " + key
					+ ", value : " + value, 3);
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Reads the raw preference file directly and skips the migration. From API 11 onward
	 * MODE_MULTI_PROCESS makes the file be reloaded, so writes from another process are seen.
	 */
	public String loadCampaignData(Context context, String key,
			String defaultValue) {

		if (context == null)
			return defaultValue;
		SharedPreferences preferrences = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			preferrences = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock",
					Context.MODE_MULTI_PROCESS);
		} else {
			preferrences = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock",
					Context.MODE_PRIVATE);
		}

		String value = preferrences.getString(key, defaultValue);
		DebugLog.log(context, "PlusLockSDK", "loadCampaignData : key : " + key
				+ ", value : " + value, 3);
		return value;
	}

	/**
	 * Does nothing when no callback is registered. An exception thrown by the listener is
	 * swallowed.
	 */
	public void notifyRewardInfoChanged() {
		try {
			if (rewardInfoCallback != null) {
				rewardInfoCallback.OnChanged();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the answer to the prompt raised by activateWithPermissionCheck. Only the two
	 * permissions above count, and a denial of either reports result code -1 with "No
	 * Permissions". Below API 23 this does nothing. grantResults must line up index by index with
	 * permissions. Results of other requests (another request code) are ignored, and a cancelled
	 * prompt (empty arrays) counts as a denial.
	 */
	public void onRequestPermissionResult(Context context, int requestCode,
			String[] permissions, int[] grantResults) {
		try {
			if (requestCode != 0)
				return;
			// A false start covers the empty arrays of a cancelled prompt. Permissions other than
			// the two checked cannot turn it false.
			boolean result = permissions.length > 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i]
							.equals(android.Manifest.permission.GET_ACCOUNTS)
							|| permissions[i]
									.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						DebugLog.log(context, "PlusLockSDK",
								"onRequestPermissionResult >> " + permissions[i]
										+ " : " + grantResults[i], 2);
						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							result = false;
							break;
						}
					}
				}

				if (result) {
					// Builds the same ACTIVATE request as activateLockScreen(true). Here the reply
					// goes to the stored resultCallback, because no callback is passed in.
					final ApiRequester requester = new ApiRequester(context);
					PlusLockIdentity identity = new PlusLockIdentity(context);
					Map<String, String> params = new HashMap<String, String>();
					params.put("media_key", identity.getAppKey(context));
					params.put("google_ad_id", identity.getAdId(context));
					params.put("usn", identity.getUsn(context));
					params.put("is_activate", "true");
					params.put("use_acnt", "true");
					params.put("acnt", identity.getGoogleAccounts(context));
					params.put("has_one_store",
							String.valueOf(identity.isStoreInstalled(context)));
					params.put("one_store_acnt", identity.getOneStoreAccounts(context));
					requester.request(ApiRequester.ACTIVATE,
							params, true, new ApiResponseListener() {

								@Override
								public void onResponse(int code, String r,
										long reqId) {
									// A non-zero transport code stores nothing and never calls
									// resultCallback.
									if (code == 0) {
										try {
											ResultModel resultModel = JsonParser
													.parseResult(r);
											if (resultModel != null) {
												// The test mode flag is saved whenever the reply
												// parses, even when the server refuses activation.
												saveBooleanData(
														context,
														"pluslock_test_mode",
														resultModel.isTest());
											}

											if (resultModel != null
													&& resultModel.isResult() == true) {
												saveBooleanData(context,
														"activate_lockcreen",
														true);
												saveStringData(context,
														"activate_package_name",
														context.getPackageName());
											}

											if (resultCallback != null) {
												resultCallback
														.onResult(resultModel);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
				} else {
					// Built locally, with no server call.
					ResultModel m = new ResultModel();
					m.setResult(false);
					m.setResultCode(-1);
					m.setResultMsg("No Permissions");

					if (resultCallback != null) {
						resultCallback.onResult(m);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The transport code is not checked; parsing alone decides. If the body parses as a
	 * ResultModel, the callback gets the parsed reward history, otherwise null. A null callback
	 * makes the reply be ignored.
	 */
	public void requestRewardHistory(final Context context,
			final IPlusLockRewardHistoryCallback callback) {
		ApiRequester requester = new ApiRequester(context);
		PlusLockIdentity identity = PlusLockIdentity.getInstance(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key", identity.getAppKey(context));
		params.put("usn", identity.getUsn(context));
		params.put("google_ad_id", identity.getAdId(context));
		requester.request(ApiRequester.REWARD_HISTORY, params, true,
				new ApiResponseListener() {

					@Override
					public void onResponse(int code, String r, long reqId) {
						ResultModel m = JsonParser.parseResult(r);
						if (m != null) {
							if (callback == null)
								return;
							RewardHistoryModel history = JsonParser.parseRewardHistory(r);
							callback.onResult(history);
						} else {
							if (callback == null)
								return;
							callback.onResult(null);
						}
					}
				});
	}

	public void setRewardInfoCallback(Context context,
			IPlusLockRewardInfoCallback callback) {
		this.rewardInfoCallback = callback;
	}

	/**
	 * For activation, nothing is stored until a reply with code 0 whose result is true. For
	 * deactivation, local state is cleared and success is reported at once. The server request
	 * then goes out without a listener, so its failure is never reported.
	 */
	public void activateLockScreen(final Context context,
			final boolean isActivate, final IPlusLockResultCallback callback) {

		// Kept in a field because onRequestPermissionResult reports through it later. This call's
		// own answer goes to its own callback.
		this.resultCallback = callback;

		ApiRequester requester = new ApiRequester(context);
		PlusLockIdentity identity = new PlusLockIdentity(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key", identity.getAppKey(context));
		params.put("google_ad_id", identity.getAdId(context));
		params.put("usn", identity.getUsn(context));
		params.put("is_activate", String.valueOf(isActivate));
		params.put("use_acnt", "true");
		params.put("acnt", identity.getGoogleAccounts(context));
		params.put("has_one_store",
				String.valueOf(identity.isStoreInstalled(context)));
		params.put("one_store_acnt", identity.getOneStoreAccounts(context));
		if (isActivate) {
			requester.request(ApiRequester.ACTIVATE, params,
					true, new ApiResponseListener() {

						@Override
						public void onResponse(int code, String r, long reqId) {
							if (code == 0) {
								try {
									ResultModel resultModel = JsonParser
											.parseResult(r);
									if (resultModel != null) {
										saveBooleanData(context,
												"pluslock_test_mode",
												resultModel.isTest());
									}

									if (resultModel != null
											&& resultModel.isResult() == true) {
										// Only the activation branch reaches this, so isActivate
										// is true and the package name written is this app's.
										saveBooleanData(context,
												"activate_lockcreen", isActivate);
										saveStringData(
												context,
												"activate_package_name",
												(isActivate ? context
														.getPackageName() : ""));
									}

									if (callback != null) {
										callback.onResult(resultModel);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
		} else {
			saveBooleanData(context, "activate_lockcreen", isActivate);
			saveStringData(context, "activate_package_name",
					(isActivate ? context.getPackageName() : ""));
			ResultModel resultModel = new ResultModel();
			resultModel.setResult(true);
			// resultCallback was set to callback at the start of this method, so this is the
			// caller's own callback.
			if (resultCallback != null) {
				resultCallback.onResult(resultModel);
			}
			// Sent only to inform the server; the false flag and the null listener mean no reply
			// is handled.
			requester.request(ApiRequester.ACTIVATE, params,
					false, null);
		}
	}

	/**
	 * Joins event to the tag; for example tag "lock" and event "open" give "lock_open", while a
	 * null or empty event leaves the tag as is. The framework is fetched lazily, and while it
	 * stays null, it is looked up again on every call.
	 */
	public void sendCustomEvent(String tag, String event) {
		try {

			if (commonFramework == null)
				commonFramework = (CommonFrameworkImpl) CommonFrameworkFactory
						.getCommonFramework();

			if (event != null && event.length() > 0) {
				tag = tag + "_" + event;
			}
			if (commonFramework != null) {
				commonFramework.custom("pluslock", tag, PlusLockUpdateLog.SDK_VERSION);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Asks PackageManager whether this app's package holds the permission. Any exception gives
	 * false.
	 */
	public boolean hasPermission(Context context, String permission) {
		try {
			int res = context.getPackageManager().checkPermission(permission,
					context.getPackageName());
			DebugLog.log(context, "PlusLockSDK", "checkPermission : "
					+ permission, 2);
			if (res == PackageManager.PERMISSION_GRANTED) {
				DebugLog.log(context, "PlusLockSDK",
						"checkPermission : PERMISSION_GRANTED", 2);
				return true;
			} else {
				DebugLog.log(context, "PlusLockSDK",
						"checkPermission : PERMISSION_DENIED", 2);
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Same pattern as loadLongData: it migrates first, and any exception returns defaultValue.
	 */
	public boolean loadBooleanData(Context context, String key,
			boolean defaultValue) {

		if (context == null)
			return defaultValue;

		boolean value = defaultValue;
		try {
			// 기존 SharedPrefernces 데이터 전환을 위한 처리
			migrateLegacyData(context);

			value = PropertyStore.getBoolean(context, key,
					defaultValue);
			DebugLog.log(context, "PlusLockSDK", "loadBooleanData : key : " + key + ", value : " + value, 3);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * The service is named through the application context.
	 */
	public void startLockScreenService(Context context) {
		DebugLog.log(context, "PlusLockSDK", "startLockScreenService version_ " + PlusLockUpdateLog.SDK_VERSION + "_thirdParty"
				, 2);
		Intent serviceIntent = new Intent(
				context.getApplicationContext(),
				IgawPlusLockService.class);
		context.startService(serviceIntent);
	}

	/**
	 * Writes an empty string, which saveListData and isExistData treat as an empty list. It does
	 * not run the migration.
	 */
	public void clearListData(Context context, String key) {
		try {
			PropertyStore.setString(context, key, "");
			DebugLog.log(context, "PlusLockSDK", "clearListData : key : " + key, 3);
		} catch (Exception e) {
		}
	}

	public void saveLongData(Context context, String key, long value) {
		try {
			// 기존 SharedPrefernces 데이터 전환을 위한 처리
			migrateLegacyData(context);

			PropertyStore.setLong(context, key, value);
			DebugLog.log(context, "PlusLockSDK", "saveLongData : key : " + key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes to the raw file that loadCampaignData reads. commit writes synchronously, and any
	 * exception, such as a null context, is swallowed.
	 */
	public void saveCampaignData(Context context, String key, String value) {
		try {
			SharedPreferences preferences = null;
			SharedPreferences.Editor editor = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				preferences = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock",
						Context.MODE_MULTI_PROCESS);
			} else {
				preferences = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock",
						Context.MODE_PRIVATE);
			}

			editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
			DebugLog.log(context, "PlusLockSDK", "saveCampaignData : key : " + key + ", value : " + value, 3);

		} catch (Exception e) {
		}
	}

	/**
	 * Writes to the caller-named file in private mode, and pairs with loadCustomInt.
	 */
	public void saveCustomInt(Context context, String dbName, String key,
			int value) {

		try {
			SharedPreferences preferrences = context.getSharedPreferences(
					dbName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferrences.edit();

			editor.putInt(key, value);
			editor.commit();
			DebugLog.log(context, "PlusLockSDK", "saveCustomIntData : key : " + key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	public void saveBooleanData(Context context, String key, boolean value) {
		try {
			// 기존 SharedPrefernces 데이터 전환을 위한 처리
			migrateLegacyData(context);

			PropertyStore.setBoolean(context, key, value);
			DebugLog.log(context, "PlusLockSDK", "saveBooleanData : key : " + key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	/**
	 * Activation needs both GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE. Deactivation, or activation
	 * with both granted, goes straight to activateLockScreen with the same callback.
	 */
	public void activateWithPermissionCheck(Context context,
			boolean isActivate, IPlusLockResultCallback callback) {

		try {
			this.resultCallback = callback;
			if (isActivate) {

				boolean has_permission_getaccounts = hasPermission(context,
						android.Manifest.permission.GET_ACCOUNTS);
				boolean has_permission_write_external_storage = hasPermission(
						context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if (!has_permission_getaccounts
						|| !has_permission_write_external_storage) {

					// Below API 23, missing permissions end at the return below with nothing sent
					// and no callback call.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						final DialogListener dialogListener = DialogListener
								.getInstance(context);
						if (permissionDialog != null) {
							permissionDialog.dismiss();
							permissionDialog = null;
						}
						// The first time, the flag is false: it is set, and the system prompt is
						// raised with request code 0, which onRequestPermissionResult expects.
						// Later calls show the settings dialog instead.
						boolean showRequestPermissionsPopup = PlusLockManager
								.getInstance(context).loadBooleanData(context,
										"pluslock_show_permission_desc_popup",
										false);

						// The cast needs context to be an Activity. Otherwise the outer catch
						// swallows the ClassCastException, after the flag has already been saved.
						if (!showRequestPermissionsPopup) {
							PlusLockManager.getInstance(context).saveBooleanData(
									context,
									"pluslock_show_permission_desc_popup",
									true);
							((Activity) context)
									.requestPermissions(
											new String[] {
													android.Manifest.permission.GET_ACCOUNTS,
													android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
											0);
						} else {
							permissionDialog = new DialogUtil.OptionsDialog(
									context,
									0.7f,
									true,
									DialogUtil.getDialogLayout(context),
									true,
									dialogListener.dialogTitle,
									dialogListener.permissionMessage,
									dialogListener.settingsButtonText,
									new View.OnClickListener() { // 허용

										@Override
										public void onClick(View arg0) {
											try {
												// 권한 활성화 방법 차이로 인한 새로운 권한 설정 화면 이동 처리
												if (permissionDialog != null)
													permissionDialog.dismiss();

												// Opens this app's system settings page. If no
												// activity handles that, it falls back to viewing a
												// web help page.
												try {
													Intent intent = new Intent(
															android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
															Uri.fromParts(
																	"package",
																	context.getPackageName(),
																	null));
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													context.startActivity(intent);
												} catch (ActivityNotFoundException e) {
													Intent intent = new Intent(
															Intent.ACTION_VIEW);// "android.intent.action.VIEW"
													intent.setData(Uri
															.parse("http://help.example/FAQ.html"));
													context.startActivity(intent);

												} catch (Exception e) {
													Intent intent = new Intent(
															Intent.ACTION_VIEW);
													intent.setData(Uri
															.parse("http://help.example/FAQ.html"));
													context.startActivity(intent);
												}
											} catch (Exception e) {
											}
										}
									}, dialogListener.cancelButtonText,
									new View.OnClickListener() { // 거부

										@Override
										public void onClick(View v) {
											// Cancelling only closes the dialog; resultCallback is
											// not called.
											if (permissionDialog != null) {
												permissionDialog.dismiss();
											}
										}
									}, false);

							permissionDialog.show();
						}
					}
					return;
				}
			}

			// Reached only when no permission was missing or when deactivating.
			activateLockScreen(context, isActivate, callback);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the in-house push file directly, with the same multi-process mode choice as
	 * loadCampaignData.
	 */
	public String loadInHousePushData(Context context, String key,
			String defaultValue) {

		if (context == null)
			return defaultValue;
		SharedPreferences preferrences;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			preferrences = context.getSharedPreferences(
					"pluslock_impress_inhouse_push_key", Context.MODE_MULTI_PROCESS);
		} else {
			preferrences = context.getSharedPreferences(
					"pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE);
		}

		String returnValue = preferrences.getString(key, defaultValue);
		DebugLog.log(context, "PlusLockSDK", "loadInHousePushData : key : " + key
				+ ", value : " + returnValue, 3);
		return returnValue;
	}

	/**
	 * Only broadcasts the action; any receiver handles the rest.
	 */
	public void sendInHousePushBroadcast(Context context) {
		context.sendBroadcast(new Intent(Keys.ACTION_INHOUSE_PUSH_START));
	}

	/**
	 * Removes every key from the named file.
	 */
	public void clearCustomData(Context context, String dbName) {
		try {
			SharedPreferences pref = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.clear();
			edit.commit();
			DebugLog.log(context, "PlusLockSDK", "clearCustomData : spName : " + dbName, 3);

		} catch (Exception e) {
		}
	}

	public void saveInHousePushData(Context context, String key, String value) {
		try {
			SharedPreferences preferences;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				preferences = context.getSharedPreferences(
						"pluslock_impress_inhouse_push_key", Context.MODE_MULTI_PROCESS);
			} else {
				preferences = context.getSharedPreferences(
						"pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE);
			}

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
			DebugLog.log(context, "PlusLockSDK", "saveInHousePushData : key : " + key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	/**
	 * True only when the flag is set and the stored package equals the running package. For
	 * example, a stored "com.a" read inside "com.b" gives false.
	 */
	public boolean isActivated(Context context) {
		boolean is_activate = loadBooleanData(context, "activate_lockcreen",
				false);
		Log.d("PlusLockSDK", "is_activate : " + is_activate);
		if (is_activate) {
			String servicePackageName = loadStringData(context,
					"activate_package_name", "");
			Log.d("PlusLockSDK", "servicePackageName : " + servicePackageName);
			Log.d("PlusLockSDK", "context.getPackageName() : " + context.getPackageName());
			if (servicePackageName.equals(context.getPackageName())) {
				return true;
			} else {
				return false;
			}
		}
		// is_activate is false here.
		return is_activate;
	}

	/**
	 * A null context, or any exception, returns defaultValue.
	 */
	public String loadStringData(Context context, String key,
			String defaultValue) {
		String returnValue = defaultValue;
		if (context == null)
			return defaultValue;

		try {

			// 기존 SharedPrefernces 데이터 전환을 위한 처리
			migrateLegacyData(context);
			returnValue = PropertyStore.getStringOrDefault(context, key,
					defaultValue);
			DebugLog.log(context, "PlusLockSDK", "loadStringData : key : " + key + ", value : " + returnValue, 3);
		} catch (Exception e) {
		}

		return returnValue;
	}

	/**
	 * Clears only the local state; unlike activateLockScreen(false), it sends nothing to the
	 * server.
	 */
	public void deactivate(Context context) {
		saveBooleanData(context, "activate_lockcreen", false);
		saveStringData(context, "activate_package_name", "");
	}

	public void release(Context context) {

	}

	/**
	 * Migrates first, then writes. Exceptions are swallowed.
	 */
	public void saveStringData(Context context, String key, String value) {

		try {
			// 기존 SharedPrefernces 데이터 전환을 위한 처리
			migrateLegacyData(context);

			PropertyStore.setString(context, key, value);
			DebugLog.log(context, "PlusLockSDK", "saveStringData : key : " + key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the whole in-house push file, and is used by logout.
	 */
	public void clearInHousePushData(Context context) {
		try {
			SharedPreferences preferences = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				preferences = context.getSharedPreferences(
						"pluslock_impress_inhouse_push_key", Context.MODE_MULTI_PROCESS);
			} else {
				preferences = context.getSharedPreferences(
						"pluslock_impress_inhouse_push_key", Context.MODE_PRIVATE);
			}

			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
			DebugLog.log(context, "PlusLockSDK", "clearInHousePushData", 3);
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps a slash-separated list under key. From empty, saving "a" stores "a". Saving "A" next
	 * changes nothing, because isExistData compares without case.
	 */
	public void saveListData(Context context, String key, String value) {

		try {
			String savedListData = PropertyStore.getStringOrDefault(context,
					key, "");

			if (savedListData == null || savedListData.length() <= 0) {
				savedListData = value;
				PropertyStore.setString(context, key, savedListData);

			} else {
				// The duplicate check matches whole items as isExistData does, so with "ab/cd"
				// stored, saving "b" gives "ab/cd/b".
				if (!isExistData(context, key, value)) {
					savedListData += "/" + value;
					PropertyStore.setString(context, key, savedListData);
				}
			}

			DebugLog.log(context, "PlusLockSDK", "saveListData : key : " + key + ", savedListData : " + savedListData, 3);

		} catch (Exception e) {
		}
	}

	/**
	 * Copies selected keys from the old preference file into PropertyStore once per install,
	 * guarded by the "pluslock_sp_migration" marker and the migrated field.
	 */
	public void migrateLegacyData(Context context) {
		try {
			if (migrated) {
				return;
			}

			migrated = PropertyStore.getBoolean(context,
					"pluslock_sp_migration", false);

			if (!migrated) {
				DebugLog.log(context, "PlusLockSDK", "migrationData...", 3);
				// The marker is set before copying. The save calls below call migrateLegacyData
				// again, and they return at once instead of recursing.
				migrated = true;
				PropertyStore.setBoolean(context,
						"pluslock_sp_migration", true);

				// 기존 SharedPrefernces 값 가져오기
				SharedPreferences sharedPrefs = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					sharedPrefs = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock",
							Context.MODE_MULTI_PROCESS);
				} else {
					sharedPrefs = context.getSharedPreferences("com.igaworks.adpopcorn.pluslock",
							Context.MODE_PRIVATE);
				}

				// activate_lockcreen
				boolean savedValue = sharedPrefs.getBoolean(
						"activate_lockcreen", false);
				// Only non-default values are copied, so absent keys stay unset in PropertyStore.
				if (savedValue) {
					saveBooleanData(context, "activate_lockcreen", savedValue);
				}

				// activate_package_name
				String savedStringValue = sharedPrefs.getString(
						"activate_package_name", "");
				if (savedStringValue != null && savedStringValue.length() > 0) {
					saveStringData(context, "activate_package_name",
							savedStringValue);
				}

				// pluslock_adid
				String savedMediaKey = sharedPrefs.getString(
						"pluslock_adid", "");
				if (savedMediaKey != null && savedMediaKey.length() > 0) {
					saveStringData(context, "pluslock_adid", savedMediaKey);
				}

				// pluslock_favorite_app_info_list
				String favoriteAppInfoList = sharedPrefs.getString(
						"pluslock_favorite_app_info_list", "");
				if (favoriteAppInfoList != null
						&& favoriteAppInfoList.length() > 0) {
					saveStringData(context, "pluslock_favorite_app_info_list",
							favoriteAppInfoList);
				}

				// pluslock_auto_play_onoff
				boolean autoplayOnOff = sharedPrefs.getBoolean(
						"pluslock_auto_play_onoff", true);
				// The old default is true, so only an explicit false is copied.
				if (!autoplayOnOff) {
					saveBooleanData(context,
							"pluslock_auto_play_onoff",
							autoplayOnOff);
				}

				// pluslock_auto_download_options
				long autoDownloadOptions = sharedPrefs.getLong(
						"pluslock_auto_download_options", 0);
				// Unlike the other keys, this is always copied, 0 included.
				saveLongData(context, "pluslock_auto_download_options",
						autoDownloadOptions);

				// pluslock_config_gauge
				String configGauge = sharedPrefs.getString(
						"pluslock_config_gauge", "");
				if (configGauge != null && configGauge.length() > 0) {
					saveStringData(context,
							"pluslock_config_gauge", configGauge);
				}

			}
		} catch (Exception e) {
			// A failure still marks the migration done, so it is never retried, and keys not yet
			// copied stay behind.
			PropertyStore.setBoolean(context,
					"pluslock_sp_migration", true);
			migrated = true;
		}
	}

	/**
	 * Matches whole items without case. With "Ab/cd" stored, "ab" gives true and "a" gives false.
	 * An empty or missing list, or any exception, gives false.
	 */
	public boolean isExistData(Context context, String key, String value) {
		try {
			String savedListData = PropertyStore.getStringOrDefault(context,
					key, "");
			if (savedListData == null || savedListData.length() <= 0) {
				return false;
			} else {
				DebugLog.log(context, "PlusLockSDK", "isExistData : savedListData : " + savedListData, 3);

				String[] items = savedListData.split("/");
				for (int i = 0; i < items.length; i++) {
					if (items[i].equalsIgnoreCase(value)) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Clears activation and cached content. The campaign model goes through saveCampaignData
	 * because it lives in the raw file. The validate time becomes 0, the ux type becomes 3, and
	 * the in-house push file is emptied.
	 */
	public void logout(Context context) {
		try {
			DebugLog.log(context, "PlusLockSDK", "logout", 3);

			saveBooleanData(context, "activate_lockcreen", false);
			saveStringData(context, "activate_package_name", "");
			saveCampaignData(context, "pluslock_all_info_model", "");
			saveStringData(context, "pluslock_non_reward_info_model", "");
			saveStringData(context, "pluslock_config_gauge", "");
			saveStringData(context, "pluslock_impression_contents_key_list", "");
			saveStringData(context, "pluslock_cph", "");
			saveStringData(context, "pluslock_rpl", "");
			saveStringData(context, "pluslock_current_cph", "");
			saveStringData(context, "pluslock_adid", "");
			saveLongData(context, "pluslock_validate_time_millis", 0L);
			saveLongData(context, "pluslock_lockscreen_ux_type", 3L);
			clearInHousePushData(context);
		}catch (Exception e){

		}
	}
}
