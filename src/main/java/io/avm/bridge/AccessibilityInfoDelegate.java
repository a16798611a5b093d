/*
 * Accessibility delegate whose node-info hook is a native method. Its static block calls
 * LORVOLIN0.registerNativesForClass and then the Hidden0 setup before any instance is used.
 */
package io.avm.bridge;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class AccessibilityInfoDelegate extends View.AccessibilityDelegate {
    static {
        LORVOLIN0.registerNativesForClass(167, AccessibilityInfoDelegate.class);
        Hidden0.special_clinit_167_10(AccessibilityInfoDelegate.class);
    }

    @Override
    public final native void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info);
}
