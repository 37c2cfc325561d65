/*
 * Player settings are read and written through one shared instance, and every method opens the
 * same private preferences file named by prefName. Call getInstance before any other method,
 * because prefs() reads the static application context that getInstance stores, and each later
 * call replaces that context.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

// The player's settings, kept in one SharedPreferences file that the activity also reads directly.
public class AppPreferences {
    public static Context context;
    public static String prefName = "sx_video_player";
    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void setPlaybackSpeed(float speed) {
        prefs().edit().putFloat("PLAYBACK_SPEED", speed).apply();
    }

    public float getPlaybackSpeed() {
        return prefs().getFloat("PLAYBACK_SPEED", 1.0f);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // the repeat button keeps its state under "start"
    public boolean isRepeatOn() {
        // Reads false until putBoolean has stored a value under this key.
        return prefs().getBoolean("start", false);
    }

    public int getLastVolume() {
        // Returns 0 until a volume has been stored under LAST_VOLUME.
        return prefs().getInt("LAST_VOLUME", 0);
    }
}
