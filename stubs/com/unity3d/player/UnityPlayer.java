// Stand-in for the game engine's host class (the engine itself is not part of this project).
// UnitySendMessage keeps and logs each message, so a run shows what the game would receive.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent to the engine, as "object|method|text", in order. */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Records only; Unity calls the object's method.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String text) {
        messages.add(gameObject + "|" + method + "|" + text);
        Log.i("UnityPlayer", gameObject + "." + method + "(" + text + ")");
    }
}
