/*
 * Keeps the SDK version string in one constant for other code to read.
 */
package com.igaworks.adpopcorn.pluslock.core;

public class PlusLockUpdateLog {
	/**
	 * Dot-separated numbers with an optional "a" suffix; SignatureManager sums the numbers.
	 */
	public static final String SDK_VERSION = "1.3.5a";
}
