/*
 * One method, so callers can pass a lambda or a method reference, as the tests do.
 */
package com.igaworks.adpopcorn.pluslock.net;

import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;

/**
 * Handed in by the host app to receive the reward history; null when the request failed.
 */
public interface IPlusLockRewardHistoryCallback {
	void onResult(RewardHistoryModel history);
}
