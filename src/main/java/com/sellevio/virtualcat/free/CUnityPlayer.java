/*
 * Adds nothing to UnityPlayer, and its constructor only passes the context up.
 */
package com.sellevio.virtualcat.free;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The game's Unity view, made by MainActivity and set as its content view.
 */
public class CUnityPlayer extends UnityPlayer {
    public CUnityPlayer(Context context) {
        super(context);
    }
}
