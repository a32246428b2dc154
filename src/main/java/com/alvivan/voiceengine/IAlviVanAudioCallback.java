/*
 * Static bridge that passes per-user and mixed audio frames to one listener; frames that arrive
 * while no listener is set are dropped.
 */
package com.alvivan.voiceengine;

public class IAlviVanAudioCallback {

	private static final String tag = IAlviVanAudioCallback.class.getSimpleName();
	
	/**
	 * Set from outside; null turns forwarding off.
	 */
	public static AlviVanAudioCallbackInterface callback = null;
	
	public static void onAudioFrameCallback(String userId, byte[] audioData, int dataLength, long timestamp) {
		if (callback != null) {
			callback.onAudioFrameCallback(userId, audioData, dataLength, timestamp);
		}
	}
	
	public static void onAudioFrameMixedCallback(byte[] audioData, int dataLength, long timestamp) {
		if (callback != null) {
			callback.onAudioFrameMixed(audioData, dataLength, timestamp);
		}
	}
}
