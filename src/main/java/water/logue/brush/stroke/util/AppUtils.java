package water.logue.brush.stroke.util;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

public class AppUtils
{
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Shows a progress dialog, runs the job on a new thread and dismisses the dialog through the
     * handler when the job ends, or when the activity is destroyed first.
     */
    public static void runWithProgress(LifecycleActivity activity, String title, String message,
                                       Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private static class BackgroundJob extends LifecycleAdapter implements Runnable {
        private final LifecycleActivity activity;
        private final Runnable job;
        private final ProgressDialog dialog;
        private final Handler handler;
        private final Runnable cleanup = new Runnable() {
            public void run() {
                activity.removeListener(BackgroundJob.this);
                dismissDialog();
            }
        };

        BackgroundJob(LifecycleActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.job = job;
            this.dialog = dialog;
            this.handler = handler;
            activity.addListener(this);
        }

        @Override
        public void run() {
            try {
                job.run();
            } finally {
                handler.post(cleanup);
            }
        }

        private void dismissDialog() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The activity goes first: only the dialog is dismissed here, since listeners must not be
         * removed inside a callback.
         */
        @Override
        public void onDestroy(LifecycleActivity activity) {
            dismissDialog();
        }
    }
}
