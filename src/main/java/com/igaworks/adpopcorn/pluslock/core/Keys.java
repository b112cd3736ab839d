/*
 * Holds the broadcast action string shared by its sender and IgawPlusLockService's receiver
 * filter.
 */
package com.igaworks.adpopcorn.pluslock.core;

public class Keys {
	/**
	 * Sent by PlusLockManager.sendInHousePushBroadcast; IgawPlusLockService shows the in-house
	 * pushes of the stored content when it hears it.
	 */
	public static final String ACTION_INHOUSE_PUSH_START = "com.igaworks.adpopcorn.pluslock.INHOUSE_PUSH_START";
}
