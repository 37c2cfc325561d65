package model;

import java.io.Serializable;

// One video of the list; it travels in Bundles to the player screen and its services.
public class VideoModel implements Serializable {
    public String videoId, folderName, thumbPath, displayName, size, duration, dateModification, title,
            videoUri, resolution;
    public int orientation;
}
