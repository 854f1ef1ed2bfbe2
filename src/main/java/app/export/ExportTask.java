/*
 * Runs one export on a background thread. startExport clears the cancel flag and starts an
 * ExportThread, which builds a DownloadInfo from the video and resolution ids, submits it to the
 * DownloadManager singleton and polls its status. Each status becomes a Runnable posted to the
 * application's UI handler, which calls the PlaybackListener there. The transfer field and the
 * volatile cancelled flag are shared by the caller, the worker and the UI thread. cancel only sets
 * the flag and calls setReady(true) on the current transfer, and every notifier checks the flag
 * before calling the listener.
 */
package app.export;

import app.download.DownloadInfo;
import app.download.DownloadManager;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LogUtil;

import feed.callback.PlaybackListener;

public class ExportTask {

    /**
     * Holds whatever submit returned, which replaces the locally built DownloadInfo. It stays null
     * until the worker runs, and also when submit returns null.
     */
    public DownloadInfo transfer;
    public volatile boolean cancelled = false;

    /**
     * Does not stop the polling thread. Callbacks already posted still run, but they see the flag
     * and skip the listener.
     */
    public void cancel() {
        this.cancelled = true;
        if (transfer != null) {
            transfer.setReady(true);
        }
    }

    public void startExport(String videoId, String resolutionId, PlaybackListener listener) {

        this.cancelled = false;
        // Each call starts a new thread that writes this task's single transfer field, so a second
        // export replaces the first one's transfer.
        new ExportThread(this, videoId, resolutionId, listener).start();
    }

    private class ExportThread extends Thread {

        public final ExportTask exportTask;
        public final String videoId;
        public final String resolutionId;
        public final PlaybackListener listener;

        public ExportThread(ExportTask exportTask, String videoId, String resolutionId, PlaybackListener listener) {
            this.exportTask = exportTask;
            this.videoId = videoId;
            this.resolutionId = resolutionId;
            this.listener = listener;
        }

        @Override
        public void run() {

            // The flag is reset in startExport rather than here, so a cancel issued before the
            // thread runs is kept.
            exportTask.transfer = new DownloadInfo(videoId, resolutionId);
            exportTask.transfer = DownloadManager.getInstance().submit(exportTask.transfer);
            // A null result from submit ends the worker without any listener call.
            if (exportTask.transfer == null)
                return;

            // polls the transfer state every 100 ms and reports it on the UI thread
            while (true) {
                int state = exportTask.transfer.getStatus();
                // Any status other than 2, 3, -1 or -2 posts nothing and just waits for the next
                // poll. Status 2 posts one progress update on every 100 ms poll for as long as it
                // holds.
                switch (state) {
                    case 2: // running
                        MyApplication.getUiHandler().post(new ProgressNotifier(this));
                        break;
                    case 3: // finished
                        MyApplication.getUiHandler().post(new SuccessNotifier(this));
                        return;
                    case -1: // failed
                    case -2:
                        MyApplication.getUiHandler().post(new FailureNotifier(this));
                        return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
            }
        }

        private class ProgressNotifier implements Runnable {

            private final ExportThread exportThread;

            public ProgressNotifier(ExportThread exportThread) {
                this.exportThread = exportThread;
            }

            @Override
            public void run() {
                if (!exportThread.exportTask.cancelled) {
                    // The progress is read when this Runnable runs on the UI thread, not when it
                    // was posted.
                    exportThread.listener.onSeek(exportThread.exportTask.transfer.getProgress());
                }
            }
        }

        private class SuccessNotifier implements Runnable {

            private final ExportThread exportThread;

            public SuccessNotifier(ExportThread exportThread) {
                this.exportThread = exportThread;
            }

            @Override
            public void run() {
                if (!exportThread.exportTask.cancelled) {
                    exportThread.listener.onStop();
                }
            }
        }

        private class FailureNotifier implements Runnable {

            private final ExportThread exportThread;

            public FailureNotifier(ExportThread exportThread) {
                this.exportThread = exportThread;
            }

            @Override
            public void run() {
                if (!exportThread.exportTask.cancelled) {
                    // The failure path calls onStart, while SuccessNotifier calls onStop.
                    exportThread.listener.onStart();
                }
            }
        }
    }
}
