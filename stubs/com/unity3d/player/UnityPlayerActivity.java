// Stand-in for the game engine's host activity: a plain Activity with the engine's player field.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    /**
     * Never set here, unlike Unity's onCreate.
     */
    protected UnityPlayer mUnityPlayer;
}
