package com.torlerel.android.comp.config;

/*
 * STAND-IN: the result codes of the proxy side's configuration component (not part of this
 * repository).
 */
public class ConfigErrorCodes {
	public static final int OK = 0;
	public static final int NOT_FOUND = 1;
}
