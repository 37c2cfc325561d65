package handlers;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

// The resume dialog's answer for the video the previous button moved to: the same as for next.
public class PrevVideoResumeCallback extends NextVideoResumeCallback {

    public PrevVideoResumeCallback(Play_Video_Activity activity) {
        super(activity);
    }
}
