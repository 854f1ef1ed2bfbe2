/*
 * Records scan and make-as events per video in a local log table and uploads them grouped by queue
 * id. Each category maps to a current queue id kept in preferences. scan and makeAs save records
 * under that id, and flush queues an upload at most once a minute unless forced. The upload sends
 * each queue's unuploaded records. It then deletes them, or only marks them uploaded when the
 * queue is still current. All DAO work runs on one executor, so saves and uploads happen in
 * submission order.
 */
package cn.galvivo.handler;

import cn.galvivo.ormlite.dao.LogRecordDao;
import cn.galvivo.ormlite.model.LogRecord;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public enum AppLogHandler {
    INS;
    /**
     * One thread runs tasks one at a time, so an upload never overlaps a record save.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * An empty category or queue id stores nothing, though a forced upload still runs first.
     */
    public void set(String category, String queueId, boolean force) {
        if (force) {
            // A forced set uploads on the worker thread and waits for it, before the new queue id
            // is stored, so records under the old id are sent and cleared first.
            try {
                executor.submit(new QueueUploadTask(true)).get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the new queue id is still stored after an
                // interrupted wait.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // A failure inside the upload reaches the caller as an unchecked exception.
                throw new RuntimeException(e.getCause());
            }
        }

        if (ListUtil.isNotEmpty(category) && ListUtil.isNotEmpty(queueId)) {
            LogUtil.log((Object) ("----------------------------------current queueId:" + queueId));
            MyPreference.INSTANCE.setAttributeString("queue_id_for_cat_" + category, queueId);
        }
    }

    private void clear(String queueId) {
        LogRecordDao.getInstance().deleteByQueueId(queueId);
    }

    public void scan(final String category, final Integer videoId) {
        executor.execute(new Thread() {
            @Override
            public void run() {
                // The queue id is read when the task runs, not when scan is called, so a set made
                // in between applies.
                LogRecordDao.getInstance().saveOrNot(videoId, getQueueId(category), "scan");
            }
        });
    }

    /**
     * Returns null for an empty category or when no queue id was stored.
     */
    public String getQueueId(String category) {
        return ListUtil.isNotEmpty(category) ? MyPreference.INSTANCE.getAttributeString("queue_id_for_cat_" + category, null) : null;
    }

    public void makeAs(final Integer videoId, final String category) {
        executor.execute(new Thread() {
            @Override
            public void run() {
                String queueId = getQueueId(category);
                boolean isspecial = LogRecordDao.getInstance().saveOrNot(videoId, queueId, "make_as");
                // A true result queues an upload at once, skipping the one-minute gap.
                if (isspecial) {
                    flush(true);
                }
            }
        });
    }


    /**
     * synchronized, so two callers cannot both pass the time check and both queue an upload. force
     * only skips the check; the task queued is the unforced kind that keeps current queues. For
     * example, a last flush 30000 ms ago returns early, while 60001 ms passes.
     */
    public synchronized void flush(boolean force) {
        long lastFlushTime = MyPreference.INSTANCE.getAttributeLong("flush_app_log_time", 0);
        // 没有到达1分钟
        if (!force && (System.currentTimeMillis() - lastFlushTime) <= 1 * 60 * 1000) {
            return;
        }
        // The time is stored before the upload runs, so a failed upload still delays the next
        // unforced one.
        MyPreference.INSTANCE.setAttributeLong("flush_app_log_time", System.currentTimeMillis());
        executor.execute(new QueueUploadTask());
    }

    public class QueueUploadTask extends Thread {
        /**
         * When true, every successfully uploaded queue is deleted, current ones included.
         */
        private boolean force = false;

        public QueueUploadTask() {

        }

        public QueueUploadTask(boolean force) {
            this.force = force;
        }

        @Override
        public void run() {
            List<String> queues = LogRecordDao.getInstance().findQueueIds();

            // Only the digest and timeline categories count as current here; a queue current for
            // any other category is deleted after upload.
            Set<String> currentQueueIds = new HashSet<>();
            String digestQueueId = MyPreference.INSTANCE.getAttributeString("queue_id_for_cat_digest", null);
            String timelineQueueId = MyPreference.INSTANCE.getAttributeString("queue_id_for_cat_timeline", null);
            currentQueueIds.add(digestQueueId);
            currentQueueIds.add(timelineQueueId);

            for (String queueId : queues) {
                List<LogRecord> records = LogRecordDao.getInstance().findByQueueId(queueId);
                JSONArray scans = new JSONArray();
                JSONArray make_ass = new JSONArray();
                for (LogRecord record : records) {
                    // Skipping uploaded records means a current queue resends only events added
                    // since its last upload.
                    if (record.getUploaded()) {
                        continue;
                    }

                    if ("scan".equals(record.getLogType())) {
                        scans.put(record.getVideoId());
                    } else if ("make_as".equals(record.getLogType())) {
                        make_ass.put(record.getVideoId());
                    }
                }

                // 如果服务器成功处理，则将队列中的数据清空
                if (LogUploader.upload(queueId, scans, make_ass)) {
                    // Empty arrays are still sent; when the upload fails, the records stay for the
                    // next run.
                    if (force || !currentQueueIds.contains(queueId)) {
                        clear(queueId);
                    } else {// 当前队列不能清空
                        // Marks only the records sent in this run, keeping them in the table for
                        // the current queue.
                        for (LogRecord record : records) {
                            if (!record.getUploaded()) {
                                record.setUploaded(true);
                                LogRecordDao.getInstance().update(record);
                            }
                        }
                    }
                }
            }
        }
    }


}
