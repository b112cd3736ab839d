/*
 * Stand-in for the maker's common library (not served by any registry): AES encryption of
 * SignatureManager's numbers with a key of this stand-in's own, returned as Base64 text.
 */
package com.igaworks.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESGetPuid {

	private static final byte[] key = "stand-in-key-16b".getBytes();

	public static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
