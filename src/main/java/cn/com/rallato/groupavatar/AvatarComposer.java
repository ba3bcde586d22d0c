/*
 * Composes a group avatar by drawing up to five member bitmaps onto one canvas. drawAvatars takes
 * the count, scales and rotation angles from AvatarLayout, scales each bitmap, moves to the offset
 * AvatarLayout gives, and draws what createRoundBitmap returns. createRoundBitmap masks a bitmap
 * to a circle and, unless the angle is 360, clears a rotated crescent at its edge.
 */
package cn.com.rallato.groupavatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

public class AvatarComposer {
    /**
     * The output keeps the input's size, and the opaque circle of radius round(size/2) at (r, r)
     * lets SRC_IN keep bitmap pixels only inside it.
     */
    public static final Bitmap createRoundBitmap(Bitmap bitmap, int size, int height, int angle, float ratioToEdge) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int r = Math.round(((float) size) / 2.0f);
        canvas.drawCircle((float) r, (float) r, (float) r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        // Cut out the overlapping part next to the neighbouring avatar
        if (angle != 360) {
            Matrix matrix = new Matrix();
            // The matrix is set after the bitmap is drawn, so only the clearing circle is rotated.
            // Callers pass the bitmap's height, which makes the pivot the centre.
            matrix.setRotate((float) angle, (float) (size / 2), (float) (height / 2));
            canvas.setMatrix(matrix);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // With size 100 and ratioToEdge 0.14, r is 50 and this circle's centre is at x 136, so
            // before rotation it erases the strip from x 86 to the right edge.
            canvas.drawCircle(((float) size) * (1.5f - ratioToEdge), (float) r, (float) r, paint);
        }
        return output;
    }

    public static final void drawAvatars(Canvas c, int singleSize, List<Bitmap> bitmaps) {
        if (bitmaps != null && bitmaps.size() > 0) {
            // Only the first five bitmaps are drawn, and a null or empty list draws nothing.
            int size = Math.min(bitmaps.size(), AvatarLayout.getMaxCount());
            drawAvatars(c, singleSize, bitmaps, size, AvatarLayout.getScales(size));
        }
    }

    public static final void drawAvatars(Canvas c, int singleSize, List<Bitmap> bitmaps, int size, float[] scales) {
        drawAvatars(c, singleSize, bitmaps, size, scales, 0.14f);
    }

    /**
     * size must not exceed bitmaps.size() or five, since getAngles returns null above five; scales
     * needs two entries for getPosition.
     */
    public static final void drawAvatars(Canvas c, int singleSize, List<Bitmap> bitmaps, int size, float[] scales, float ratioToEdge) {
        if (bitmaps != null) {
            float[] angles = AvatarLayout.getAngles(size);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Matrix avatarMatrix = new Matrix();
            avatarMatrix.postScale(scales[0], scales[0]);
            c.save();
            for (int i = 0; i < size; i++) {
                Bitmap b = bitmaps.get(i);
                Matrix m = new Matrix();
                // Each bitmap is stretched to a singleSize square, then shrunk by scales[0], so
                // singleSize 200 with three avatars gives 90 by 90.
                m.postScale(((float) singleSize) / ((float) b.getWidth()), ((float) singleSize) / ((float) b.getHeight()));
                c.save();
                m.postConcat(avatarMatrix);
                float[] pos = AvatarLayout.getPosition(size, i, (float) singleSize, scales);
                c.translate(pos[0], pos[1]);
                Bitmap bg = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                c.drawBitmap(createRoundBitmap(bg, bg.getWidth(), bg.getHeight(), (int) angles[i], ratioToEdge), 0.0f, 0.0f, paint);
                c.restore();
            }
            c.restore();
        }
    }
}
