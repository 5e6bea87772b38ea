// Stand-in for the Unity engine's player view: no engine runs here. The view's calls are logged
// under the tag "UnityPlayer", and the messages sent to the game's scripts under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public Bundle getSettings() {
        return new Bundle();
    }

    public void quit() {
        Log.d("UnityPlayer", "quit");
    }

    public void pause() {
        Log.d("UnityPlayer", "pause");
    }

    public void resume() {
        Log.d("UnityPlayer", "resume");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d("UnityPlayer", "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("UnityPlayer", "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.d("UnityPlayer", "injectEvent " + event);
        return true;
    }

    /**
     * Unity delivers this message to the named GameObject's script method, while this stub only
     * logs it, so no game code reacts.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
