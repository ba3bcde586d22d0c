/*
 * Renders an avatar into a 64dp circle framed by a border drawable. Sizes, paint, canvas and
 * output bitmap are built on the first call and shared afterwards, so every result is the same
 * Bitmap object, redrawn by the next call. loadCircleBitmap decodes a file, falls back to a
 * default picture, and passes it through.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import cn.com.rallato.app.R;

public class CircleBitmapHelper {


	static int size = 0;
	static int borderWidth;
	static int borderOffset;

	static RectF bounds;
	static Bitmap output;
	static Canvas canvas;
	static Paint paint;

	static Bitmap borderBitmap;

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static Bitmap makeCircleBitmap(Context context, Bitmap bitmap) {

		// size doubles as the initialised flag, so density is read from the first context only.
		if (size == 0) {
			size = dpToPx(context, 64);
			borderWidth = dpToPx(context,7.5f);
			borderOffset = dpToPx(context,3);
			bounds = new RectF(0, 0, size, size);
			paint = new Paint();
			output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(output);
		}

		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.person_default);
		}
		// At density 2, size is 128, borderWidth 15 and borderOffset 6, so the photo is scaled to
		// 113x113 without filtering.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size
				- borderWidth, size - borderWidth, false);
		BitmapShader shader;
		shader = new BitmapShader(scaled,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (borderBitmap == null) {
			borderBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.head_bg);
		}
		canvas.drawColor(android.R.color.transparent, PorterDuff.Mode.CLEAR);
		paint.setAntiAlias(true);
		paint.setShader(shader);

		Rect borderRect = new Rect(0, 0, borderBitmap.getWidth(),
				borderBitmap.getHeight());
		canvas.save();
		canvas.translate(borderWidth / 2, 0);
		// With those numbers the circle is centred at (56, 58) in coordinates shifted 7px right,
		// radius 51, so it stays inside the 113px photo.
		canvas.drawCircle((size - borderWidth) / 2, size / 2 - borderOffset,
				size / 2 - borderWidth + 2, paint);
		canvas.restore();
		// The border image is stretched over the whole square and drawn on top of the photo.
		canvas.drawBitmap(borderBitmap, borderRect, bounds, null);

		scaled.recycle();
		return output;
	}

	public static Bitmap loadCircleBitmap(Context mContext, String realPath) {
		Bitmap photo = BitmapFactory.decodeFile(realPath);
		if(photo==null){
			photo = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.person_default);
		}
		Bitmap circleBitmap = makeCircleBitmap(mContext, photo);
		photo.recycle();
		return circleBitmap;
	}

	public static void removeFromParent(View view) {
		if (view == null) {
			return;
		}
		// A view without a parent is left alone; the parent is cast to ViewGroup.
		if (view.getParent() != null) {
			ViewGroup parentView = (ViewGroup) view.getParent();
			parentView.removeView(view);
		}
	}

}
