/*
 * Moves the layout's drawable to the chosen side once, in the constructor. drawableLeft wins when
 * both sides are set, the top and bottom drawables stay, and the unused side is cleared. Drawables
 * set after construction are not moved.
 */
package com.obdemex.wine.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;

/**
 * A clickable image and text: a TextView whose image (the drawableLeft or drawableRight given in
 * the layout) is placed on the left when the isLeft attribute is true (the default), else on the
 * right.
 */
public class ImageTextButton extends TextView {

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
		boolean isLeft = a.getBoolean(R.styleable.ImageTextButton_isLeft, true);
		a.recycle();
		// The array is ordered left, top, right, bottom.
		Drawable[] drawables = getCompoundDrawables();
		Drawable image = drawables[0] != null ? drawables[0] : drawables[2];
		if (image != null) {
			if (isLeft) {
				setCompoundDrawables(image, drawables[1], null, drawables[3]);
			} else {
				setCompoundDrawables(null, drawables[1], image, drawables[3]);
			}
		}
	}
}
