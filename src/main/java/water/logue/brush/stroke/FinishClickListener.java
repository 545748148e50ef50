/*
 * Dialog button handler that finishes the edit activity. Before finishing, it posts a
 * DelayedFinishRunnable to run one second later on the looper of the thread that handled the
 * click.
 */
package water.logue.brush.stroke;

import android.content.DialogInterface;
import android.os.Handler;

class FinishClickListener implements DialogInterface.OnClickListener {

    final EditActivity activity;

    FinishClickListener(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Handler().postDelayed(new DelayedFinishRunnable(this), 1000);
        activity.finish();
    }
}
