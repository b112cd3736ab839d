/*
 * Stand-in for the maker's common library (not served by any registry). The advertising id comes
 * from the device's services, which are not rebuilt here: this hands back an id it makes once (a
 * random UUID) and keeps in its own preferences, with limit-ad-tracking off. getMd5Value is real.
 */
package com.igaworks.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIDManger {

	private static DeviceIDManger instance;

	public static DeviceIDManger getInstance(Context context) {
		if (instance == null)
			instance = new DeviceIDManger();
		return instance;
	}

	public void getAndroidADID(Context context, AdvertisingIdClient.ADIDCallbackListener listener) {
		SharedPreferences pref = context.getSharedPreferences("stub_advertising_id", Context.MODE_PRIVATE);
		String id = pref.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			pref.edit().putString("id", id).commit();
		}
		listener.onResult(new AdvertisingIdClient.AdInfo(id, false));
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes; "" for null.
	 */
	public static String getMd5Value(String value) {
		if (value == null)
			return "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
