/*
 * Stand-in for the Unity engine's UnityPlayer: the engine is not part of this project. It keeps
 * only UnitySendMessage and writes each message to the log, so a run shows what reached the game.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
