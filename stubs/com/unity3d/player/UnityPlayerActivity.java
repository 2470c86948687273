// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity (no game view), so the
// game's MainActivity can run without the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
