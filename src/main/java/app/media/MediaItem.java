/*
 * Mutable holder for one media entry identified by its Uri. It carries checked and enabled flags,
 * a duration, and two separate integer slots, position and index, which callers set independently.
 */
package app.media;

import android.net.Uri;

public class MediaItem {
    public Uri uri;
    public boolean checked;
    public boolean enabled;
    public long duration;
    public int position;
    public int index;

    public MediaItem(Uri uri) {
        this.uri = uri;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Flips enabled in place. checked has no setter, so it changes only through the public field.
     */
    public void toggleEnabled() {
        enabled = !enabled;
    }
}
