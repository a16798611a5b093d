// Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity), which
// ships with the engine and is not in this tree. It only gives subclasses the hook they override.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    /** The engine passes its command line through here before it starts; kept as given. */
    protected String updateUnityCommandLineArguments(String commandLine) {
        return commandLine;
    }
}
