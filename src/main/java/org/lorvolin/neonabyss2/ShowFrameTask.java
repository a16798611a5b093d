/*
 * Defines a Runnable that captures an Activity, a ByteBuffer and two ints named stride and rows.
 * Its annotation names Logo's lambda$show$1 with those same parameter types in that order, and its
 * run method is native.
 */
package org.lorvolin.neonabyss2;

import android.app.Activity;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import com.android.tools.r8.annotations.LambdaMethod;

import java.nio.ByteBuffer;

@LambdaMethod(holder = "Lorg/lorvolin/neonabyss2/Logo;", method = "lambda$show$1", proto = "(Landroid/app/Activity;Ljava/nio/ByteBuffer;II)V")
public final /* synthetic */ class ShowFrameTask implements Runnable {
    public final /* synthetic */ Activity f$0;
    /**
     * Only the reference is stored, so any writes made to the buffer before run executes are
     * visible to it.
     */
    public final /* synthetic */ ByteBuffer f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ int f$3;

    // Binds the native method implementations and runs the native static initializer.
    static {
        LORVOLIN0.registerNativesForClass(180, ShowFrameTask.class);
        Hidden0.special_clinit_180_20(ShowFrameTask.class);
    }

    /**
     * Arguments fill f$0 to f$3 in order, matching the Activity, ByteBuffer, int, int order in the
     * annotation's proto.
     */
    public /* synthetic */ ShowFrameTask(Activity activity, ByteBuffer byteBuffer, int stride, int rows) {
        this.f$0 = activity;
        this.f$1 = byteBuffer;
        this.f$2 = stride;
        this.f$3 = rows;
    }

    @Override // java.lang.Runnable
    public final native void run();
}
