/*
 * Shows a zoom scale as a whole percentage in a popup whose width comes from a dimension and whose
 * height from its background.
 */
package water.logue.brush.stroke.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import water.logue.brush.stroke.R;

public class ZoomPopup extends SizedPopupWindow {
	
	private TextView text;
	
	public ZoomPopup(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.zoom_popup, null);

		text = view.findViewById(R.id.zoomPopupText);

		setContentView(view);
	}

	@Override
	protected void applyStyle(Context context) {
		Drawable background = context.getResources().getDrawable(R.drawable.zoom_text_bg);
		setBackgroundDrawable(background);
		int w = context.getResources().getDimensionPixelSize(R.dimen.zoomPopupWidth);
		int h = background.getIntrinsicHeight();

		setWidth(w);
		setHeight(h);
	}
	
	@Override
	protected void applyValue(float scale) {
		// The cast truncates, so scale 1.25 shows 125% and 0.999 shows 99%.
		text.setText(Integer.toString((int) (100*scale))+"%");
	}
}
