/*
 * Mutable holder for one upload's path, title, progress and uploaded flag.
 */
package app.publish.media;

public class UploadItem {
    public String path;
    public String title;
    public int progress;
    public boolean uploaded = false;
}
