/*
 * Drawable that builds one of five stroked icons from vector paths whose coordinates lie between 1
 * and 23. The constructor's index picks the icon and stores matching dash intervals, caps and
 * joins next to an anti-aliased paint in the given color. Drawing, opacity, alpha and color filter
 * are native. Any index outside 1 to 5 throws IllegalArgumentException with a message from
 * AssetLookup.m(30).
 */
package io.avm.bridge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class IconDrawable extends Drawable {
    /**
     * Parallel to dashIntervals, caps and joins: each case fills these with one entry per path.
     */
    public final Path[] paths;
    public final float[] dashIntervals;
    public final Paint.Cap[] caps;
    public final Paint.Join[] joins;
    public final Paint paint;

    static {
        LORVOLIN0.registerNativesForClass(169, IconDrawable.class);
        Hidden0.special_clinit_169_50(IconDrawable.class);
    }

    /**
     * Every case assigns all five final fields before it returns, as Java's definite-assignment
     * rule for final fields requires.
     */
    public IconDrawable(int index, int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        switch (index) {
            // Two closed arcs with arrowheads. path1 is path rotated half a turn about (12,12), so
            // each coordinate is 24 minus its partner: 5.495 becomes 18.505.
            case 1: {
                Path path = new Path();
                path.moveTo(5.495F, 5.495F);
                path.cubicTo(7.778565F, 3.21155F, 11.09218F, 2.292597F, 14.225644F, 3.073762F);
                path.cubicTo(17.359106F, 3.854926F, 19.853569F, 6.221819F, 20.798F, 9.31F);
                path.lineTo(23.0F, 8.6F);
                path.lineTo(20.6F, 14.2F);
                path.lineTo(16.2F, 10.5F);
                path.lineTo(17.929F, 10.187F);
                path.cubicTo(17.29256F, 8.105787F, 15.611489F, 6.510662F, 13.49977F, 5.984217F);
                path.cubicTo(11.388051F, 5.457772F, 9.154924F, 6.077099F, 7.616F, 7.616F);
                path.lineTo(5.495F, 5.495F);
                path.close();
                Path path1 = new Path();
                path1.moveTo(18.505F, 18.505F);
                path1.cubicTo(16.221436F, 20.78845F, 12.90782F, 21.707403F, 9.774356F, 20.926237F);
                path1.cubicTo(6.640893F, 20.145075F, 4.146431F, 17.778181F, 3.202F, 14.69F);
                path1.lineTo(1.0F, 15.4F);
                path1.lineTo(3.4F, 9.8F);
                path1.lineTo(7.8F, 13.5F);
                path1.lineTo(6.071F, 13.813F);
                path1.cubicTo(6.70744F, 15.894213F, 8.388511F, 17.489338F, 10.50023F, 18.015783F);
                path1.cubicTo(12.611949F, 18.542229F, 14.845076F, 17.922901F, 16.384F, 16.384F);
                path1.lineTo(18.505F, 18.505F);
                path1.close();
                paths = new Path[] { path, path1 };
                dashIntervals = new float[] { 0.0F, 0.0F };
                caps = new Paint.Cap[2];
                // The chained assignment puts the same constant in both slots.
                caps[0] = (caps[1] = Paint.Cap.BUTT);
                joins = new Paint.Join[2];
                joins[0] = (joins[1] = Paint.Join.MITER);
                return;
            }
            // Arrow pointing right: a shaft from x 4 to x 20 at y 12, and a head through (14,6),
            // (20,12), (14,18). moveTo starts the head as a separate subpath.
            case 2: {
                Path path = new Path();
                path.moveTo(4.0F, 12.0F);
                path.lineTo(20.0F, 12.0F);
                path.moveTo(14.0F, 6.0F);
                path.lineTo(20.0F, 12.0F);
                path.lineTo(14.0F, 18.0F);
                paths = new Path[] { path };
                dashIntervals = new float[] { 2.0F };
                caps = new Paint.Cap[] { Paint.Cap.ROUND };
                joins = new Paint.Join[] { Paint.Join.ROUND };
                return;
            }
            // Rounded frame open at the top right, plus an arrow running from (11,13) to the
            // corner (20,4). Each corner of radius 2 uses control offsets of 1.104569, which is 2
            // × 0.5523, the usual cubic approximation of a quarter circle.
            case 3: {
                Path path = new Path();
                path.moveTo(10.0F, 4.0F);
                path.lineTo(6.0F, 4.0F);
                path.cubicTo(4.895431F, 4.0F, 4.0F, 4.895431F, 4.0F, 6.0F);
                path.lineTo(4.0F, 18.0F);
                path.cubicTo(4.0F, 19.104568F, 4.895431F, 20.0F, 6.0F, 20.0F);
                path.lineTo(18.0F, 20.0F);
                path.cubicTo(19.104568F, 20.0F, 20.0F, 19.104568F, 20.0F, 18.0F);
                path.lineTo(20.0F, 14.0F);
                path.moveTo(14.0F, 4.0F);
                path.lineTo(20.0F, 4.0F);
                path.lineTo(20.0F, 10.0F);
                path.moveTo(20.0F, 4.0F);
                path.lineTo(11.0F, 13.0F);
                paths = new Path[] { path };
                dashIntervals = new float[] { 2.0F };
                caps = new Paint.Cap[] { Paint.Cap.ROUND };
                joins = new Paint.Join[] { Paint.Join.ROUND };
                return;
            }
            // Mirror of case 2: an arrow pointing left, with its head at x 4.
            case 4: {
                Path path = new Path();
                path.moveTo(20.0F, 12.0F);
                path.lineTo(4.0F, 12.0F);
                path.moveTo(10.0F, 6.0F);
                path.lineTo(4.0F, 12.0F);
                path.lineTo(10.0F, 18.0F);
                paths = new Path[] { path };
                dashIntervals = new float[] { 2.0F };
                caps = new Paint.Cap[] { Paint.Cap.ROUND };
                joins = new Paint.Join[] { Paint.Join.ROUND };
                return;
            }
            // Two diagonals crossing at (12,12). This icon alone pairs round caps with a miter
            // join.
            case 5: {
                Path path = new Path();
                path.moveTo(6.0F, 6.0F);
                path.lineTo(18.0F, 18.0F);
                path.moveTo(18.0F, 6.0F);
                path.lineTo(6.0F, 18.0F);
                paths = new Path[] { path };
                dashIntervals = new float[] { 2.0F };
                caps = new Paint.Cap[] { Paint.Cap.ROUND };
                joins = new Paint.Join[] { Paint.Join.MITER };
                return;
            }
            default:
                throw new IllegalArgumentException(AssetLookup.m(30));
        }
    }

    @Override
    public final native void draw(Canvas canvas);

    @Override
    public final native int getOpacity();

    @Override
    public final native void setAlpha(int alpha);

    @Override
    public final native void setColorFilter(ColorFilter colorFilter);
}
