/*
 * Defines a Runnable holding an Activity and a WeakReference, which are the two parameters, in
 * order, of Logo's lambda$show$0 as its annotation names it, and its run method is native.
 */
package org.lorvolin.neonabyss2;

import android.app.Activity;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import com.android.tools.r8.annotations.LambdaMethod;

import java.lang.ref.WeakReference;

@LambdaMethod(holder = "Lorg/lorvolin/neonabyss2/Logo;", method = "lambda$show$0", proto = "(Landroid/app/Activity;Ljava/lang/ref/WeakReference;)V")
public final /* synthetic */ class ShowWindowTask implements Runnable {
    public final /* synthetic */ Activity f$0;
    /**
     * A weak reference lets its referent be garbage collected while this task waits, after which
     * get() returns null.
     */
    public final /* synthetic */ WeakReference f$1;

    // Binds the native method implementations and runs the native static initializer.
    static {
        LORVOLIN0.registerNativesForClass(181, ShowWindowTask.class);
        Hidden0.special_clinit_181_20(ShowWindowTask.class);
    }

    public /* synthetic */ ShowWindowTask(Activity activity, WeakReference weakReference) {
        this.f$0 = activity;
        this.f$1 = weakReference;
    }

    @Override // java.lang.Runnable
    public final native void run();
}
