/*
 * Receives row events from a video list, each with the whole list, the chosen video and its
 * position; VideoListAdapter calls onVideoClick on a tap.
 */
package listener;

import java.util.ArrayList;

import model.VideoModel;

public interface VideoClickListener {
    void onVideoClick(ArrayList<VideoModel> videos, VideoModel videoModel, int position);

    void onVideoAction(ArrayList<VideoModel> videos, VideoModel videoModel, int position);
}
