/*
 * OnChanged carries no data, so the listener re-reads what it needs.
 */
package com.igaworks.adpopcorn.pluslock.net;

/**
 * Handed in by the host app to hear that the reward information changed.
 */
public interface IPlusLockRewardInfoCallback {
	void OnChanged();
}
