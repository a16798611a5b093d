// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player.UnityPlayer): there is no engine
// here, so each message the game would receive is logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
