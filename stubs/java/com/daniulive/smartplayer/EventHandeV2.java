// Stand-in for the event callback that the DaniuLive SmartPlayer (a native RTMP/RTSP player) is
// given through SetSmartPlayerEventCallbackV2. The stand-in player has no native side that raises
// events, so the callback has nothing to receive; it only has to exist and be handed over.
package com.daniulive.smartplayer;

public class EventHandeV2 {
	public EventHandeV2() {
	}
}
