// Stand-in for Unity's template class UnityPlayerNativeActivity (generated with the game's
// Unity export): here simply the stand-in com.unity3d.player.UnityPlayerActivity.
package com.fennebex.xsanguo;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {
}
