// Stand-in for Unity's game activity (a host that is not rebuilt): the app's launcher activity,
// which makes itself UnityPlayer.currentActivity when created, as the engine does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity creates a UnityPlayer here, but this stub only sets the field.
        UnityPlayer.currentActivity = this;
    }
}
