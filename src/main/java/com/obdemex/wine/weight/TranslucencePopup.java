/*
 * A PopupWindow that fills its parent in both directions, takes focus, ignores outside touches and
 * uses the given drawable as its background.
 */
package com.obdemex.wine.weight;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class TranslucencePopup extends PopupWindow{

	public TranslucencePopup(
			View view,
			Drawable backgraoundDiaphaneity){
		super(view,
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);
		setOutsideTouchable(false);
		setBackgroundDrawable(backgraoundDiaphaneity);
		
	}
}
