/*
 * Wraps a two-button AlertDialog that reports the choice through Callback: Resume calls onResume
 * and Start over calls onStartOver.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

// Asks whether a video that was left part-way resumes there or starts over.
public class ResumePlaybackDialog {

    public interface Callback {
        void onResume();

        void onStartOver();
    }

    private final AlertDialog dialog;

    public ResumePlaybackDialog(Context context, String title, Callback callback) {
        // Built not cancelable, so the back key and outside taps do not close it without an
        // answer.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("Resume where you stopped?")
                .setPositiveButton("Resume", (d, which) -> callback.onResume())
                .setNegativeButton("Start over", (d, which) -> callback.onStartOver())
                .setCancelable(false)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
