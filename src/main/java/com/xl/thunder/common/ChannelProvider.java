/*
 * Supplies a channel string; AppContext's fallback implementation returns an empty one.
 */
package com.xl.thunder.common;

public interface ChannelProvider {
	String getChannel();
}
