package water.logue.brush.stroke.widget;

import android.content.Context;
import android.widget.PopupWindow;

import water.logue.brush.stroke.R;

public abstract class SizedPopupWindow extends PopupWindow {
	
	public SizedPopupWindow(Context context) {
		super(context);
		// Runs from the constructor, so overrides execute before subclass fields are set. An
		// override may use only the context.
		applyStyle(context);
	}

	/**
	 * Identity by default. Override to scale or clamp.
	 */
	protected float transformValue(float value) {
		return value;
	}
	
	/**
	 * Currently, only applies a default size and background
	 * Override this to add style specializations
	 */
	protected void applyStyle(Context context) {
		int width = context.getResources().getDimensionPixelSize(R.dimen.popup_width);
		int height = context.getResources().getDimensionPixelSize(R.dimen.popup_height);
		
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.brush_opacity_size_bg));
	}
	
	protected abstract void applyValue(float value);
	
	/**
	 * Update a value on the internal view.
	 * The transformValue function is applied to scale or clamp the value
	 */
	public final void updateValue(float value) {
		value = transformValue(value);
		applyValue(value);
	}
}
