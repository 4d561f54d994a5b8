package com.obredex.homecontrolv4;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public final static boolean DEBUG = Boolean
			.parseBoolean(null);
}
