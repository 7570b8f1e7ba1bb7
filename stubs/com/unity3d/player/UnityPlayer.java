// A plain stand-in for the Unity engine's player view, which is not rebuilt here: a FrameLayout
// with only the members UnityPlayerActivity calls. Each call reports itself through android.util.Log
// under the tag "UnityPlayer", so a run can see what reached the engine.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	static final String TAG = "UnityPlayer";

	public UnityPlayer(Activity activity)
	{
		super(activity);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String text)
	{
		Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + text);
	}

	public void destroy() { Log.i(TAG, "destroy"); }
	public void pause() { Log.i(TAG, "pause"); }
	public void resume() { Log.i(TAG, "resume"); }
	public void start() { Log.i(TAG, "start"); }
	public void stop() { Log.i(TAG, "stop"); }
	public void lowMemory() { Log.i(TAG, "lowMemory"); }
	public void configurationChanged(Configuration newConfig) { Log.i(TAG, "configurationChanged " + newConfig); }
	public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

	// The engine takes every event it is given.
	public boolean injectEvent(InputEvent event)
	{
		Log.i(TAG, "injectEvent " + event);
		return true;
	}
}
