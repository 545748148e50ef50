/*
 * Builds a titleless, non-cancelable dialog from the dialog_progress layout with an optional
 * message, and callers can only get one through create.
 */
package water.logue.brush.stroke.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import water.logue.brush.stroke.R;

public class MessageProgressDialog extends Dialog {

	private final DialogInterface.OnClickListener clickListener;
	
	private MessageProgressDialog(Context context, DialogInterface.OnClickListener clickListener) {
		super(context);
		// The no-title feature must be requested before setContentView, and create only calls that
		// after this constructor has run.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.clickListener = clickListener;
	}
	
	public static Dialog create(Context context, int message) {
		final MessageProgressDialog dialog 
			= new MessageProgressDialog(context, null);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCancelable(false);
		TextView tv = dialog.findViewById(R.id.dialog_message);
		// A message id of zero or below leaves the layout's own text in place.
		if(message > 0)
			tv.setText(message);
		return dialog;
	}

}
