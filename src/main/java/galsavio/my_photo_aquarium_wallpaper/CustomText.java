/*
 * A TextView that, when constructed, takes the static typeface shared by all instances (if one is
 * set) and white text.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomText extends TextView {

	protected static Typeface customTypeface;
	
	public CustomText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		applyStyle();
	}

	private void applyStyle() {
		if (customTypeface != null)
			setTypeface(customTypeface);
		
		setTextColor(getResources().getColor(R.color.White));
	}
}
