/*
 * The single method gets the ResultModel; MainActivity also copes with a null one.
 */
package com.igaworks.adpopcorn.pluslock.net;

import com.igaworks.adpopcorn.pluslock.model.ResultModel;

/**
 * Handed in by the host app to hear the outcome of an activation.
 */
public interface IPlusLockResultCallback {
	void onResult(ResultModel result);
}
