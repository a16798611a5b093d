/*
 * Unity player activity in which every lifecycle, input-dispatch and command-line hook is a native
 * method, bound when the class loads by the static initializer together with a class-specific
 * setup call.
 */
package com.belretor.neonabyss2;

import android.os.Bundle;
import android.view.MotionEvent;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import com.unity3d.player.UnityPlayerActivity;

public class CustomAndroidActivity extends UnityPlayerActivity {
    /**
     * Holds the touchpad bridge; no Java code in this class assigns or reads it, so any use of it
     * happens inside the native methods.
     */
    private PsTouchpadBridge touchpadBridge;

    // Binds the native implementations of the methods below.
    static {
        LORVOLIN0.registerNativesForClass(157, CustomAndroidActivity.class);
        Hidden0.special_clinit_157_100(CustomAndroidActivity.class);
    }

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    public native boolean dispatchGenericMotionEvent(MotionEvent event);

    @Override
    public native boolean dispatchTouchEvent(MotionEvent event);

    @Override
    public native void onWindowFocusChanged(boolean hasFocus);

    @Override
    protected native void onDestroy();

    @Override
    protected native void onPause();

    private native String appendCommandLineArgument(String commandLine, String argument);

    private native boolean usingVulkan();

    /**
     * Overrides Unity's hook for rewriting the player command line; its body, like that of every
     * method in this class, is native.
     */
    @Override
    protected native String updateUnityCommandLineArguments(String commandLine);
}
