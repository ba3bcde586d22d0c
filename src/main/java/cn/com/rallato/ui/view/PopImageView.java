/*
 * Draws a translucent grey filled circle on top of whatever the ImageView itself renders.
 * Construction loads a bitmap from a drawable resource, records its size and builds a mirrored and
 * repeating shader from it; onDraw then paints the circle with the solid paint set up in init.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.rallato.app.R;

public class PopImageView extends ImageView{
	
	private BitmapShader shader = null;
	private Bitmap bitmap = null;
	private Paint paint = null;
	private ShapeDrawable drawable = null;
	
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	public PopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PopImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		paint = new Paint();
		paint.setAntiAlias(true);
		// Colour 0x33333333 has alpha 0x33, so the circle is mostly see-through grey over the
		// image.
		paint.setColor(0x33333333);
		
		// The cast requires circle_bg1 to resolve to a BitmapDrawable; any other drawable type
		// throws ClassCastException during construction.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.circle_bg1);
		bitmap =  drawable.getBitmap();
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		shader = new BitmapShader(bitmap,Shader.TileMode.MIRROR,Shader.TileMode.REPEAT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		int w = this.getWidth();
		// Centre and radius both come from the width, so the circle fits a square view; a 100px
		// wide view gets centre (50,50) and radius 50, and a view taller than it is wide leaves
		// its lower part uncovered.
		canvas.drawCircle(w/2, w/2, w/2, paint);
	}
}
