package com.jallara.sc.user;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
