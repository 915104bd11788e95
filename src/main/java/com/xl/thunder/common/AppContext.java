/*
 * Process-wide singleton holding the Application and a ChannelProvider, both assigned directly
 * through public fields; Holder creates the one instance on first access.
 */
package com.xl.thunder.common;

import android.app.Application;

import java.util.HashMap;

public final class AppContext {

	private final HashMap<Object, Object> cache = new HashMap<Object, Object>();
	public ChannelProvider provider;
	public Application app;

	public static final class Holder {
		public static final AppContext instance = new AppContext();
	}

	private AppContext() {}

	/**
	 * Synchronized so concurrent first calls install a single fallback whose channel is an empty
	 * string.
	 */
	public final synchronized ChannelProvider getProvider() {
		if (provider == null) {
			provider = new EmptyChannel();
		}
		return provider;
	}
	static final class EmptyChannel implements ChannelProvider {
		@Override
		public final String getChannel() {
			return "";
		}
		
	}
}
