// Stand-in for the Unity engine's player view: the engine is not rebuilt here. Messages to the game
// are logged under the tag "Unity", so that a run or a test can read what the game would receive.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Unlike real Unity, no GameObject receives the message here.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
