/*
 * Defines a SurfaceView that holds an image byte array with its width and height and draws it
 * above an Activity's window. Its surface callbacks, its window focus, visibility and detach
 * handling, its touch handling, and show, begin, publish and state are all native. Work posted for
 * it runs through ShowWindowTask, ShowFrameTask and FinishedTask, whose annotations name the
 * matching lambda methods here.
 */
package org.lorvolin.neonabyss2;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class Logo extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so it is shared by every Logo in the process, unlike finished, which belongs to each
     * view.
     */
    private static boolean shown;
    private boolean finished;
    private long handle;
    private byte[] rgba;
    private int imageWidth;
    private int imageHeight;

    // Binds the native method implementations and runs the native static initializer.
    static {
        LORVOLIN0.registerNativesForClass(182, Logo.class);
        Hidden0.special_clinit_182_170(Logo.class);
    }

    /**
     * Private, so Java code outside this class cannot construct a Logo.
     */
    private Logo(Activity activity, byte[] rgba, int imageWidth, int imageHeight) {
        super(activity);
        this.rgba = rgba;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // Not focusable, so key focus stays with the activity's other views.
        setFocusable(false);
        // Puts the surface above the window so it covers the activity's content, and the
        // translucent format keeps pixel alpha so clear areas show what lies beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Without this registration the surface would never call the native surfaceCreated,
        // surfaceChanged and surfaceDestroyed methods.
        getHolder().addCallback(this);
        setContentDescription("PUBLISHER.EXAMPLE");
    }

    public static native void show(Activity activity);

    static native void _lambda$show$0(Activity activity, WeakReference reference);

    static native void _lambda$show$1(Activity activity, ByteBuffer dst, int stride, int rows);

    private native long begin(Surface rawSurface, byte[] key, int w, int h);

    private native void publish();

    private static native void state(long h, boolean playing, boolean done);

    native void _lambda$finished$0$org_lorvolin_neonabyss2_Logo();

    public native void finished();

    @Override
    public native void surfaceCreated(SurfaceHolder holder);

    @Override
    public native void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    @Override
    public native void surfaceDestroyed(SurfaceHolder holder);

    @Override
    public native void onWindowFocusChanged(boolean hasFocus);

    @Override
    protected native void onWindowVisibilityChanged(int visibility);

    @Override
    protected native void onDetachedFromWindow();

    @Override
    public native boolean onTouchEvent(MotionEvent event);

    @Override
    public native boolean performClick();
}
