/*
 * A preference row that never stores a value and draws an image with summary text in a layout
 * holding recommend_image and recommend_text. Callers assign the public fields or call setBitmap,
 * then call refresh to notifyChanged so onBindView runs again. On each bind, a non-null bitmap is
 * shown in preference to iconResId.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MyImagePreference1 extends Preference{ 

	public int iconResId;
	public Bitmap bitmap;

	protected ImageView imageView;

	public String summaryText;

	public MyImagePreference1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// A standalone view so imageView is non-null before the first bind; onBindView replaces it
		// with the view from the layout.
		imageView = new ImageView(context);
	}

	public MyImagePreference1(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
	}


	public MyImagePreference1(Context context) {
		super(context);
		imageView = new ImageView(context);
	}

	void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;		
	}

	public void refresh(){
		this.notifyChanged();
	}


	@Override
	public boolean isPersistent() {
		// Returning false stops the framework from saving or restoring a value under this
		// preference's key.
		return false;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);		
		// Re-fetched on every bind because the row view passed in can differ from one bind to the
		// next.
		imageView = (ImageView) view.findViewById(R.id.recommend_image);
		TextView summaryView = (TextView) view.findViewById(
				R.id.recommend_text);

		// a bitmap, when set, takes precedence over the resource icon
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);	
		}
		else{
			imageView.setImageResource(iconResId);
		}
		summaryView.setText(this.summaryText);

	}
}
