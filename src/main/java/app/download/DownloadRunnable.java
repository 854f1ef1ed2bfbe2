/*
 * Runs one download on its own thread: it checks the URL, creates missing parent directories, and
 * calls the cloud adapter's download, copying reported progress into the shared DownloadInfo. The
 * final status is 3 on success unless the task is already ready, or -1 with an error message on
 * failure or an exception. If the status reads -2 at the end, the file at the path is deleted.
 */
package app.download;

import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import app.util2.StringUtil;

import java.io.File;

public class DownloadRunnable implements Runnable
{
    public DownloadInfo task;

    public DownloadRunnable(DownloadInfo task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        String url = task.getUrl();
        if (StringUtil.isEmpty(url))
        {
            task.setStatus(-1);
            task.setErrorMessage("empty url");
            return;
        }

        File file = new File(task.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }
        try
        {
            task.setStatus(1);
            // DownloadManager.submit treats status 2 as running, so submitting the same key again
            // returns this task instead of starting another.
            task.setStatus(2);
            boolean success = CloudAdapter.INSTANCE.downloadFile(
                    url, task.getPath(), new HttpClientHelper.DownloadCallback()
                    {
                        @Override
                        public void onSuccess(String file)
                        {
                        }

                        @Override
                        public void onFailure(String error)
                        {
                        }

                        @Override
                        public void onProgress(int progress)
                        {
                            task.setProgress(progress);
                        }
                    });
            if (success)
            {
                // A task already marked ready keeps its current status instead of becoming 3.
                if (!task.isReady()) {
                    task.setStatus(3);
                }
            }
            else
            {
                task.setStatus(-1);
                task.setErrorMessage("error code: 404");
            }
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
            task.setStatus(-1);
            task.setErrorMessage(e.getMessage());
        }
        // with status -2 the downloaded file is discarded
        if (task.getStatus() == -2)
        {
            if (file.exists())
            {
                boolean success = file.delete();
                LogUtil.log("delete file: " + file.getPath() + " " + success);
            }
        }
    }
}
