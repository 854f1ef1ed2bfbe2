/*
 * Holds one download's URL, destination path and changing state: status, progress, error message
 * and a ready flag. The download thread writes these through the setters, and callers read them
 * back. The key is computed once from the URL and path and serves as the task's identity in
 * DownloadManager's maps.
 */
package app.download;

import cn.galvivo.util.HashUtil;

public class DownloadInfo
{
    public String key;
    public String url;
    public String path;
    public int status;
    public int progress;
    public String errorMessage;
    public boolean ready;

    public DownloadInfo(String url, String path)
    {
        this.url = url;
        this.path = path;
        // The key is fixed here, so later assignments to the public url or path fields leave it
        // unchanged.
        this.key = HashUtil.hash(url + path);

        this.progress = 0;
        // Status starts at 0. DownloadRunnable moves it to 1 and then 2 while downloading, to 3 on
        // success, and to -1 on failure.
        this.status = 0;
        this.ready = false;
    }

    public String getKey()
    {
        return this.key;
    }

    public String getPath()
    {
        return this.path;
    }

    public int getProgress()
    {
        return this.progress;
    }

    public int getStatus()
    {
        return this.status;
    }

    public String getUrl()
    {
        return this.url;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
