/*
 * Stand-in for the maker's common library (not served by any registry): the advertising id
 * types that PlusLockIdentity uses, written from its calls.
 */
package com.igaworks.core;

public class AdvertisingIdClient {

	public interface ADIDCallbackListener {
		void onResult(AdInfo info);
	}

	public static class AdInfo {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		public AdInfo(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
