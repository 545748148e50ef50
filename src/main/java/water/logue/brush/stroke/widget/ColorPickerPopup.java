/*
 * Shows a ColorMaskView in a popup sized to the intrinsic size of that view's drawable, and hands
 * every color read and write straight to the view.
 */
package water.logue.brush.stroke.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import water.logue.brush.stroke.R;

public class ColorPickerPopup extends PopupWindow {
	private ColorMaskView colorMaskView;
	
	public ColorPickerPopup(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.spuit_popup, null);
		
		colorMaskView = view.findViewById(R.id.spuitColorMaskView);
		
		setContentView(view);
		setWidth(colorMaskView.getDrawable().getIntrinsicWidth());
		setHeight(colorMaskView.getDrawable().getIntrinsicHeight());
		setBackgroundDrawable(null);
		// With clipping off, the popup may reach past the screen edges, and because it is not
		// touchable it receives no touch events.
		setClippingEnabled(false);
		setTouchable(false);
	}
	
	public int getColor() {
		return colorMaskView.getColor();
	}
	
	public void setColor(int color) {
		colorMaskView.setColor(color);
	}
}
