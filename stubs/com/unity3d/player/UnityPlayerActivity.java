// Stand-in for the Unity engine's host activity: it only holds the player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    /**
     * Stays null here; Unity's own onCreate creates it.
     */
    protected UnityPlayer mUnityPlayer;
}
