/*
 * Package-private holder of native static accessors: one returns a String for an int offset, the
 * rest return byte arrays or int matrices. Its three table fields are declared null. Before any
 * member is used, the static block runs the LORVOLIN0 registration and the Hidden0 setup.
 */
package io.avm.bridge;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

final class AssetLookup {
    public static final String[] stringTable = null;

    public static final byte[][] byteTables = null;

    public static final int[][][] intTables = null;

    static {
        LORVOLIN0.registerNativesForClass(170, AssetLookup.class);
        Hidden0.special_clinit_170_00(AssetLookup.class);
    }

    /**
     * IconDrawable calls this with offset 30 to get the message for an unsupported icon index.
     */
    public static native String m(int offset);

    public static native byte[] a();

    public static native byte[] b();

    public static native byte[] c();

    public static native byte[] d();

    public static native byte[] e();

    public static native byte[] f();

    public static native byte[] g();

    public static native byte[] h();

    public static native byte[] i();

    public static native byte[] j();

    public static native byte[] k();

    public static native byte[] l();

    public static native int[][] n();

    public static native int[][] o();

    public static native int[][] p();

    public static native int[][] q();

    public static native int[][] r();

    public static native int[][] s();

    public static native int[][] t();

    public static native int[][] u();

    public static native int[][] v();

    public static native int[][] w();

    public static native int[][] x();

    public static native int[][] y();

    public static native int[][] z();
}
