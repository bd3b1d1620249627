// Stand-in for the DaniuLive SmartPlayer JNI binding (com.daniulive.smartplayer.SmartPlayerJniV2),
// a native RTMP/RTSP player whose library (libSmartPlayer.so) is not on this machine. It is a plain
// Java stand-in: each opened handle keeps the settings it was given and whether it is playing, and
// every call answers 0 (OK) for an open handle and -1 for an unknown one. It decodes nothing.
package com.daniulive.smartplayer;

import java.util.HashMap;
import java.util.Map;

public class SmartPlayerJniV2 {
	private static class Player {
		String url;
		Object surface;
		EventHandeV2 callback;
		boolean playing;
		Map<String, Integer> settings = new HashMap<String, Integer>();
	}

	private final Map<Long, Player> players = new HashMap<Long, Player>();
	private long nextHandle = 1;

	public synchronized long SmartPlayerOpen(Object ctx) {
		long handle = nextHandle++;
		players.put(handle, new Player());
		return handle;
	}

	public synchronized int SmartPlayerClose(long handle) {
		return players.remove(handle) == null ? -1 : 0;
	}

	public synchronized int SetSmartPlayerEventCallbackV2(long handle, EventHandeV2 callback) {
		Player p = players.get(handle);
		if (p == null)
			return -1;
		p.callback = callback;
		return 0;
	}

	public synchronized int SmartPlayerSetSurface(long handle, Object surface) {
		Player p = players.get(handle);
		if (p == null)
			return -1;
		p.surface = surface;
		return 0;
	}

	public synchronized int SmartPlayerSetUrl(long handle, String url) {
		Player p = players.get(handle);
		if (p == null)
			return -1;
		p.url = url;
		return 0;
	}

	public synchronized int SmartPlayerStartPlay(long handle) {
		Player p = players.get(handle);
		if (p == null)
			return -1;
		p.playing = true;
		return 0;
	}

	public synchronized int SmartPlayerStopPlay(long handle) {
		Player p = players.get(handle);
		if (p == null)
			return -1;
		p.playing = false;
		return 0;
	}

	public int SmartPlayerSetAudioOutputType(long handle, int type) {
		return set(handle, "audioOutputType", type);
	}

	public int SmartPlayerSetMute(long handle, int mute) {
		return set(handle, "mute", mute);
	}

	public int SetSmartPlayerVideoHWDecoder(long handle, int hw) {
		return set(handle, "hwDecoder", hw);
	}

	public int SmartPlayerSetLowLatencyMode(long handle, int mode) {
		return set(handle, "lowLatency", mode);
	}

	public int SmartPlayerSetRotation(long handle, int degrees) {
		return set(handle, "rotation", degrees);
	}

	public int SmartPlayerSetBuffer(long handle, int bufferMs) {
		return set(handle, "buffer", bufferMs);
	}

	public int SmartPlayerSetFastStartup(long handle, int fast) {
		return set(handle, "fastStartup", fast);
	}

	public int SmartPlayerSaveImageFlag(long handle, int flag) {
		return set(handle, "saveImage", flag);
	}

	private synchronized int set(long handle, String key, int value) {
		Player p = players.get(handle);
		if (p == null)
			return -1;
		p.settings.put(key, value);
		return 0;
	}
}
