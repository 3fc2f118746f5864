// Stand-in for Unity's engine (a host that is not rebuilt): only the field the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
