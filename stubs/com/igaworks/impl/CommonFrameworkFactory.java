/*
 * Stand-in for the maker's common library (not served by any registry): hands out the one
 * analytics framework that PlusLockManager.sendCustomEvent casts to CommonFrameworkImpl.
 */
package com.igaworks.impl;

public class CommonFrameworkFactory {

	private static CommonFrameworkImpl framework;

	public static Object getCommonFramework() {
		if (framework == null)
			framework = new CommonFrameworkImpl();
		return framework;
	}
}
