package com.zenvidex.sphero.alarm;

/**
 * Marca de construcción.
 */
public final class BuildConfig {

	/**
	 * Debug. 
	 */
	public final static boolean DEBUG = false;
}
