/*
 * Binds a list of VideoModel entries to rows of R.layout.item_video in a RecyclerView, showing
 * each display name and marking the row at currentIndex as selected. The list and the index are
 * fixed when the adapter is built, so the adapter itself cannot move the selection. A tap on a row
 * passes the whole list, the tapped video and its position to the VideoClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevio.sxvideoplayer.R;

import java.util.ArrayList;

import listener.VideoClickListener;
import model.VideoModel;

// The strip of the list's videos under the player; the one playing is shown selected.
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<VideoModel> videos;
    /**
     * Final, so the selected row never changes for this adapter; a value outside 0..size-1, such
     * as -1, leaves every row unselected.
     */
    private final int currentIndex;
    private final VideoClickListener listener;

    public VideoListAdapter(Context context, ArrayList<VideoModel> videos, int currentIndex,
                            VideoClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.currentIndex = currentIndex;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        holder.name.setText(video.displayName);
        holder.itemView.setSelected(position == currentIndex);
        // The listener gets the same list object the adapter holds, plus the position captured
        // when the row was bound.
        holder.itemView.setOnClickListener(v -> listener.onVideoClick(videos, video, position));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvVideoName);
        }
    }
}
