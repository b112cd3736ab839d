/*
 * Gathers device and app identifiers for one shared instance. These are an advertising id with its
 * limit-tracking flag, a user serial number that falls back to that id, app keys from manifest
 * meta-data, SHA-1 hashes of account names, and a flag string built from signature, emulator and
 * root checks. Construction starts a background fetch of the advertising id while it loads the app
 * key, any stored id and the opt-out flag. Both the fetch thread and loadAdId call loadUsn, so usn
 * is recomputed when the id arrives. Most getters load lazily and keep a value only once it is
 * non-empty.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PlusLockIdentity {

	/**
	 * Set lazily by getInstance; later calls reuse the first instance whatever context they pass.
	 */
	private static PlusLockIdentity instance;

	private final String logTag = "PlusLockIdentityUtils";

	 /**
	  * Package names probed by isEmulator; any one installed counts as a hit.
	  */
	 private final String pkgAndroVm = "com.androVM.vmconfig";
	 private final String pkgCyanogenFileManager = "com.cyanogenmod.filemanager";
	 private final String pkgGenymotion = "com.google.android.launcher.layouts.genymotion";
	 private final String pkgOneMobile = "me.onemobile.android";

	 private final String pkgPopStore = "com.pop.store";

	 private final String pkgBluestacksSetup = "com.bluestacks.setup";
	 private final String pkgBluestacksFolder = "com.bluestacks.bstfolder";
	 private final String pkgBluestacksCommandProcessor = "com.bluestacks.BstCommandProcessor";

	 private final String pkgAndy = "org.greatfruit.andy";
	 private final String pkgAndyIme = "org.greatfruit.andy.ime";
	 private final String pkgAndyAppMonitor = "org.greatfruit.andy.appmonitor";

	 private final String pkgNoxService = "com.bignox.app.noxservice";

	 /**
	  * System file paths that isEmulator checks only after every package probe misses; the first
	  * existing regular file counts as a hit.
	  */
	 private final String pathBstFolderApp = "/system/app/BstFolder.apk";
	 private final String pathBstFolderPriv = "/system/priv-app/BstFolder.apk";
	 private final String pathBstCommandApp = "/system/app/BstCommandProcessor.apk";
	 private final String pathBstCommandPriv = "/system/priv-app/BstCommandProcessor.apk";
	 private final String pathIme = "/system/app/ime.apk";
	 private final String pathAppMonitor = "/system/app/appmonitor.apk";
	 private final String pathClickSync = "/system/app/1clicksync.apk";
	 private final String pathNoxService = "/system/app/NoxService.apk";

	 /**
	  * Marked volatile because the fetch thread's callback and callers on other threads read and
	  * write these two fields.
	  */
	 private volatile String usn = "";
	 private volatile String adId = "";
	 /**
	  * appKey, hashKey and the two account strings treat an empty value as not yet loaded, so a
	  * lookup that finds nothing is tried again on the next call.
	  */
	 private String appKey = "";
	 private boolean optOutEnabled = false;
	 private String accountsGoogle = "";
	 private boolean storeInstalled = false;
	 private String accountsOneStore = "";
	 private String hashKey = "";

	 /**
	  * The ad-id fetch thread starts before initialize runs. Both write adId, each under this
	  * object's lock, so a fetched id is not overwritten by an earlier empty read.
	  */
	 public PlusLockIdentity(Context context) {
         // The thread starts before initialize, so its callback may land before, during or after
         // the loads below.
         AdIdFetchThread adIdFetchThread = new AdIdFetchThread(context);
         adIdFetchThread.start();

		 this.initialize(context);
     }

	 public static PlusLockIdentity getInstance(Context context) {
		 if(instance == null)
			 instance = new PlusLockIdentity(context);
		 return instance;
	 }

     /**
      * Returns the SHA-1 digest of the UTF-8 bytes as 40 lowercase hex characters (20 bytes, two
      * digits each).
      */
     private String hashSha1(String value) {

        MessageDigest digest = null;
        byte[] data = null;
         try {
        	digest = MessageDigest.getInstance("SHA-1");
        	digest.reset();
        	data = digest.digest(value.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
         return this.toHexDigits(data);
     }
	 
	 /**
	  * Maps each signed byte to 0..255 and pads single digits, so the bytes -1 and 10 become "ff"
	  * and "0a"; an MD5 result gives 32 characters.
	  */
	 private String toHex(byte[] bytes) {
		 StringBuffer hex = new StringBuffer();
		 for (int i = 0; i < bytes.length; i++) {
			 int b = bytes[i] + (bytes[i] < 0? 256:0);
			 if (b < 16) {
				 hex.append("0");
			 }
			 hex.append(Integer.toString(b, 16));
		 }
		 return hex.toString();
	 }

	 /**
	  * getApplicationInfo throws when the package is absent, so any exception means not installed.
	  */
	 private boolean isPackageInstalled(PackageManager packageManager, String pkgName) {

		 boolean isInstalled = false;

		 try {

			 packageManager.getApplicationInfo(pkgName, 0);
			 isInstalled = true;

		 } catch (Exception e1) {}

		 return isInstalled;
	 }

     private String toHexDigits(byte[] buf) {

		 StringBuffer strBuf = new StringBuffer();
		 int i;

		 for (i = 0; i < buf.length; ++i) {

			 // buf[i] is sign-extended to int before the shift, and the mask keeps only the high
			 // nibble: for 0xAB this gives 10, which prints as 'a'.
			 int half = (buf[i] >>> 4) & 0x0F;
			 // cnt++ < 1 is true only when cnt was 0, so the loop body runs exactly twice per
			 // byte.
			 int cnt = 0;

			 // two passes per byte: high nibble, then low nibble
			 do {

				 // Values 0 to 9 map to '0'..'9' and 10 to 15 map to 'a'..'f'; after the first
				 // pass, half becomes the low nibble, so 0xAB then yields 11, which prints as 'b'.
				 strBuf.append((0 <= half) && (half <= 9) ? (char) ('0' + half) : (char) ('a' + (half - 10)));
				 half = buf[i] & 0x0F;

			 } while(cnt++ < 1);
		 }

		 return strBuf.toString();
     }

	 private void initialize(Context context){

	 	// Order: app key first, then the stored or fetched advertising id (which also sets usn),
	 	// then the opt-out flag.
	 	this.loadAppKey(context);
	 	this.loadAdId(context);
         this.loadOptOut(context);
	 }

	 /**
	  * Probes the package fields in small groups and returns true at the first group with a hit,
	  * then checks the system paths; any exception makes the result false.
	  */
	 private boolean isEmulator(Context context){

	     PackageManager pm = context.getPackageManager();

	     try {

	         boolean isEmulator = false;

	         isEmulator |= this.isPackageInstalled(pm, pkgAndroVm);
	         isEmulator |= this.isPackageInstalled(pm, pkgCyanogenFileManager);
	         isEmulator |= this.isPackageInstalled(pm, pkgGenymotion);
	         isEmulator |= this.isPackageInstalled(pm, pkgOneMobile);

	         if(isEmulator) return true;

	         isEmulator |= this.isPackageInstalled(pm, pkgPopStore);

	         if(isEmulator) return true;

	         isEmulator |= this.isPackageInstalled(pm, pkgBluestacksSetup);
	         isEmulator |= this.isPackageInstalled(pm, pkgBluestacksFolder);

	         if(isEmulator) return true;

	         isEmulator |= this.isPackageInstalled(pm, pkgBluestacksCommandProcessor);

	         if(isEmulator) return true;

	         isEmulator |= this.isPackageInstalled(pm, pkgAndy);
	         isEmulator |= this.isPackageInstalled(pm, pkgAndyIme);

	         if(isEmulator) return true;

	         isEmulator |= this.isPackageInstalled(pm, pkgAndyAppMonitor);

	         if(isEmulator) return true;

	         isEmulator |= this.isPackageInstalled(pm, pkgNoxService);

	         if(isEmulator) return true;

	         File[] emulatorFiles = new File[] {
	             new File(this.pathBstFolderApp),
	             new File(this.pathBstFolderPriv),
	             new File(this.pathBstCommandApp),
	             new File(this.pathBstCommandPriv),
	             new File(this.pathIme),
	             new File(this.pathAppMonitor),
	             new File(this.pathClickSync),
	             new File(this.pathNoxService),
	         };

	         boolean isFile = false;

	         for (File file : emulatorFiles) {

	             if (file != null && file.exists() && file.isFile()) {

	                 isFile = true;
	                 break;
	             }
	         }

	         isEmulator |= isFile;

	         return isEmulator;

	     } catch (Exception e) {

			return false;
	     }
	 }

	/**
	 * Returns three flags and a timestamp joined as flag|flag|flag-seconds. The flags mean
	 * signature verified, no emulator sign, and not rooted, each encoded by
	 * SignatureManager.generateSignatureNumber; the timestamp is whole seconds since the epoch.
	 */
	public String buildIdentity(Context context, String signature){

        boolean isVerified = false;
        try {
			// A null or empty signature, or a verification call that throws, counts as unverified.
			isVerified = signature != null && signature.length() > 0 ? SignatureManager.verifySignature(context, signature) : false;
        } catch (Exception e) {}

        String pluslockIdentity = "";
        pluslockIdentity += SignatureManager.generateSignatureNumber(isVerified);

        pluslockIdentity += "|";
        // Negated so that true means no emulator sign was found; the root flag below follows the
        // same sense.
        pluslockIdentity += SignatureManager.generateSignatureNumber(!this.isEmulator(context));

        boolean isRoot = RootChecker.isRooted(context);

        pluslockIdentity += "|";
        pluslockIdentity += SignatureManager.generateSignatureNumber(!isRoot);
        pluslockIdentity += "-";
        pluslockIdentity += System.currentTimeMillis() / 1000L;

        return pluslockIdentity;
    }

     /**
      * Keys HMAC-MD5 with the key's bytes and hashes the message's bytes, both in the platform
      * default charset, then returns 32 lowercase hex characters via toHex.
      */
     public String hmacMd5(String key, String message) throws InvalidKeyException, NoSuchAlgorithmException{

         SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacMD5");

         Mac mac = Mac.getInstance("HmacMD5");
         mac.init(keySpec);

         return this.toHex(mac.doFinal(message.getBytes()));
     }
	 
	public boolean isOptOutEnabled(){
		return this.optOutEnabled;
	}

    public void loadUsn(Context context){
		// A stored serial number wins; if none is stored, usn takes the current adId, which may
		// itself still be empty.
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		String savedUsn = pref.getString("adpopcorn_sdk_usn", "");
		this.usn = savedUsn == null || savedUsn.length() <= 0 ? this.adId : savedUsn;
	}

	/**
	 * Synchronized on this object, the same lock the fetch callback takes when it writes a fetched
	 * id.
	 */
	public synchronized void loadAdId(Context context){

		// With an id already present, only usn is refreshed.
		if(this.adId != null && this.adId.length() > 0){

			this.loadUsn(context);
			return;
		}

		try{
			// Looks first in the store kept through PlusLockManager, then in the shared
			// preferences file that loadUsn also reads.
			this.adId = PlusLockManager.getInstance(context).loadStringData(context, "pluslock_adid", "");

			if(this.adId == null || this.adId.length() < 1){

				SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
				this.adId = pref.getString("google_ad_id", "");
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		if(this.adId != null && this.adId.length() > 0){

			this.loadUsn(context);
			return;
		}
		
        // No id is stored anywhere, so another fetch starts; each call that reaches this point
        // while adId is empty starts a new thread.
        AdIdFetchThread adIdFetchThread = new AdIdFetchThread(context);
        adIdFetchThread.start();
	 }

    public void loadOptOut(Context context){

        try {
        	// Reads only the stored flag; an exception leaves the current value in place.
        	optOutEnabled = PlusLockManager.getInstance(context).loadBooleanData(context, "pluslock_optout_enabled", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	 
	 public void loadAppKey(Context context){

	 	try{
	 		
	 		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

	 		// The first meta-data key wins when both are present, and "" + turns a numeric entry
	 		// into its digits. A missing meta-data bundle throws, is caught, and leaves appKey
	 		// unchanged.
	 		if(info.metaData.containsKey("igaworks_app_key"))
	 			this.appKey = "" + info.metaData.get("igaworks_app_key");
	 		else if(info.metaData.containsKey("adPOPcorn_media_key"))
	 			this.appKey = "" + info.metaData.get("adPOPcorn_media_key");
	 		
	 	}catch(Exception e){

	 	}
	 	     
	 }

	public String getUsn(Context context){

		// Reloads whenever usn is empty, so the value can change once a stored serial or an
		// advertising id appears.
		if(this.usn == null || this.usn.length() < 1)
			this.loadUsn(context);

		return this.usn;
	}
	
	public String getAdId(Context context){
		
		// An empty id triggers loadAdId, which may start a background fetch and return before it
		// finishes, so the result can still be empty.
		if(this.adId == null || this.adId.length() < 1)
			this.loadAdId(context);
		
		return this.adId;
	}

	public String getAppKey(Context context){

	 	if(this.appKey == null || this.appKey.length() < 1)
	 		this.loadAppKey(context);

	 	return this.appKey;
	}

	public String getHashKey(Context context){

	 	// Only the one meta-data key is read; when it is absent the field stays empty and the
	 	// manifest is read again on the next call.
	 	if(this.hashKey == null || this.hashKey.length() < 1){

	 		try{
	 			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

		 		if(info.metaData.containsKey("igaworks_hash_key"))
		 			this.hashKey = "" + info.metaData.get("igaworks_hash_key");

	 		}catch(Exception e){

	 		}
	 	}

	 	return hashKey;
	}

	public String getGoogleAccounts(Context context){

		try{

			if(this.accountsGoogle != null && this.accountsGoogle.length() > 0)
				return this.accountsGoogle;

			this.accountsGoogle = "";

			boolean permissionGranted = false;

			String permission = Manifest.permission.GET_ACCOUNTS;

			// From API 23 the runtime grant is checked on the context; older releases check the
			// manifest grant through PackageManager.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

				if (context.checkSelfPermission(permission) ==
						PackageManager.PERMISSION_GRANTED) {
					permissionGranted = true;
				}
			}else{
				PackageManager pm = context.getPackageManager();
				if (pm.checkPermission(permission,  context.getPackageName()) ==
						PackageManager.PERMISSION_GRANTED) {
					permissionGranted = true;
				}
			}


			if(permissionGranted){

				// Each account name is hashed on its own and joined with "|", so two accounts give
				// two 40-character hashes and 81 characters in all. With no accounts or no
				// permission the string stays empty and is recomputed next time.
				String type = "com.google";
				Account[] accounts = AccountManager.get(context).getAccountsByType(type);

				int len = accounts.length;

				for (int i = 0; i < len; i++) {

					if (i > 0)
						this.accountsGoogle += "|";

					this.accountsGoogle += this.hashSha1(accounts[i].name);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return this.accountsGoogle;
	}

	public String getOneStoreAccounts(Context context){

		try{

			if(this.accountsOneStore != null && this.accountsOneStore.length() > 0)
				return this.accountsOneStore;

			this.accountsOneStore = "";

			boolean permissionGranted = false;

			String permission = Manifest.permission.GET_ACCOUNTS;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

				if (context.checkSelfPermission(permission) ==
						PackageManager.PERMISSION_GRANTED) {
					permissionGranted = true;
				}
			}else{
				PackageManager pm = context.getPackageManager();
				if (pm.checkPermission(permission,  context.getPackageName()) ==
						PackageManager.PERMISSION_GRANTED) {
					permissionGranted = true;
				}
			}


			if(permissionGranted){

				// Same steps as getGoogleAccounts, with a different account type.
				String type = "com.one.onestore.android";
				Account[] accounts = AccountManager.get(context).getAccountsByType(type);

				int len = accounts.length;

				for (int i = 0; i < len; i++) {

					if (i > 0)
						this.accountsOneStore += "|";

					this.accountsOneStore += this.hashSha1(accounts[i].name);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return this.accountsOneStore;
	}

	public boolean isStoreInstalled(Context context){

		// Not cached: every call starts from false and probes the listed store packages in order,
		// stopping at the first one installed.
		this.storeInstalled = false;
		PackageManager pm = context.getPackageManager();

		try{

			// Shop skt
			pm.getApplicationInfo("com.skt.skaf.A000Z00040", 0);
			this.storeInstalled = true;

		}catch(Exception e){
			this.storeInstalled = false;
		}

		if(!this.storeInstalled){
			try{
				// Shop kt
				pm.getApplicationInfo("com.kt.olleh.storefront", 0);
				this.storeInstalled = true;

			}catch(Exception e){
				this.storeInstalled = false;
			}
		}

		if(!this.storeInstalled){
			try{
				// Shop kt2
				pm.getApplicationInfo("com.kt.olleh.istore", 0);
				this.storeInstalled = true;

			}catch(Exception e){
				this.storeInstalled = false;
			}
		}

		if(!this.storeInstalled){
			try{
				// Shop lguplus
				pm.getApplicationInfo("com.lguplus.appstore", 0);
				this.storeInstalled = true;

			}catch(Exception e){
				this.storeInstalled = false;
			}
		}

		if(!this.storeInstalled){
			try{
				// Shop lgt
				pm.getApplicationInfo("android.lgt.appstore", 0);
				this.storeInstalled = true;

			}catch(Exception e){
				this.storeInstalled = false;
			}
		}

		return this.storeInstalled;
 	}

     /**
      * Fetches the advertising id in the background when adId is still empty, then stores it and
      * recomputes usn.
      */
     private class AdIdFetchThread extends Thread{

         private Context context;

         public AdIdFetchThread(Context context){

             this.context = context;
         }

         @Override
         public void run() {

             // Thread.run with no Runnable does nothing, so this call has no effect.
             super.run();

             try {

                 // adId is volatile, so this check without a lock sees an id written by another
                 // thread; if an id was loaded before this runs, the fetch is skipped.
                 if(adId == null || adId.length() < 1){

                     DeviceIDManger.getInstance(context).getAndroidADID(context, new AdvertisingIdClient.ADIDCallbackListener() {

                         @Override
                         public void onResult(AdvertisingIdClient.AdInfo info) {

                             if(info != null){

                                 // Written under the instance lock shared with loadAdId; the id
                                 // and opt-out flag are then persisted so later loads find them
                                 // without a fetch.
                                 synchronized (PlusLockIdentity.this) {
                                     adId = info.getId();
                                     optOutEnabled = info.isLimitAdTrackingEnabled();
                                 }

                                 PlusLockManager.getInstance(context).saveStringData(context, "pluslock_adid", adId);
                                 PlusLockManager.getInstance(context).saveBooleanData(context, "pluslock_optout_enabled", optOutEnabled);

                                 loadUsn(context);

                                 Log.d(logTag, "ADIDThread onResult success");
                                 Log.d(logTag, "ADIDThread adid : " + adId);
                                 Log.d(logTag, "ADIDThread optOutEnabled : " + optOutEnabled);

                             }else{

                                 try {
                                     // With no result, falls back to the values saved by an
                                     // earlier successful fetch, or to empty and false.
                                     adId = PlusLockManager.getInstance(context).loadStringData(context, "pluslock_adid", "");
                                     optOutEnabled = PlusLockManager.getInstance(context).loadBooleanData(context, "pluslock_optout_enabled", false);

                                     loadUsn(context);

                                     Log.d(logTag, "ADIDThread onResult failed");
                                     Log.d(logTag, "ADIDThread adid : " + adId);
                                     Log.d(logTag, "ADIDThread optOutEnabled : " + optOutEnabled);
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         }
                     });
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }
    
}
