/*
 * Replaces ImageView's drawing. Each onDraw takes the drawable as a Bitmap, scales it so its
 * shorter side fills the circle, centres it and paints the circle through a BitmapShader.
 * super.onDraw is never called, so a scale type or image matrix set on the view has no effect.
 */
package com.obdemex.wine.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image centre-cropped into a circle (the largest that fits the view).
 * It draws whatever drawable is set, so it works as a Picasso target.
 */
public class CircleImage extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();

	public CircleImage(Context context) {
		super(context);
	}

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn before layout or when there is no image.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		float size = Math.min(width, height);
		// The larger ratio makes the bitmap cover the circle: a 200x100 bitmap in a 50x80 view
		// gives size 50 and scale max(0.25, 0.5) = 0.5, so the bitmap becomes 100x50.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// For that example the offsets are (50-100)/2 = -25 and (80-50)/2 = 15, so the radius-25
		// circle at (25,40) falls inside the bitmap.
		mMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f,
				(height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(width / 2f, height / 2f, size / 2f, mPaint);
	}

	/**
	 * 取得图片的Bitmap，不是BitmapDrawable时画到一张新的Bitmap上
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a ColorDrawable, take the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// Drawables that are not BitmapDrawables get a new bitmap on every draw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
