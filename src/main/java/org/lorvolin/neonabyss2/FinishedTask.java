package org.lorvolin.neonabyss2;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import com.android.tools.r8.annotations.LambdaMethod;

/**
 * Ties this Runnable to Logo's lambda$finished$0, which takes no arguments and returns void (proto
 * ()V).
 */
@LambdaMethod(holder = "Lorg/lorvolin/neonabyss2/Logo;", method = "lambda$finished$0", proto = "()V")
public final /* synthetic */ class FinishedTask implements Runnable {
    /**
     * Final and set once in the constructor, so the task always targets the same Logo.
     */
    public final /* synthetic */ Logo f$0;

    // Binds the native method implementations and runs the native static initializer.
    static {
        LORVOLIN0.registerNativesForClass(179, FinishedTask.class);
        Hidden0.special_clinit_179_20(FinishedTask.class);
    }

    public /* synthetic */ FinishedTask(Logo logo) {
        this.f$0 = logo;
    }

    @Override // java.lang.Runnable
    public final native void run();
}
