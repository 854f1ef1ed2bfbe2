package app.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager
{
    public static DownloadManager instance;
    /**
     * Created once per process but not used by submit, which starts a new thread for each task.
     */
    public static ExecutorService executor;

    public Map<String, DownloadInfo> tasks;

    private final Map<String, Thread> threads = new ConcurrentHashMap<String, Thread>();

    static
    {
        executor = Executors.newFixedThreadPool(5);
        instance = null;
    }

    /**
     * Lazy creation is unsynchronized, so the first calls from two threads can build two managers.
     */
    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }

        return instance;
    }

    public void clearTasks()
    {
        getTasks().clear();
    }

    public final Map<String, DownloadInfo> getTasks()
    {
        if (tasks == null)
        {
            tasks = new ConcurrentHashMap<String, DownloadInfo>();
        }
        return tasks;
    }

    /**
     * Only a task in status 2 or whose thread is still alive is returned instead; a finished or failed one with the same key is
     * replaced and downloaded again.
     */
    public synchronized DownloadInfo submit(DownloadInfo info)
    {
        String key = info.getKey();
        boolean exist = getTasks().keySet().contains(key);
        // a task with status 2 or a live thread is still running, so it is reused
        Thread running = threads.get(key);
        if (exist && (getTasks().get(key).getStatus() == 2 || (running != null && running.isAlive())))
        {
            return getTasks().get(key);
        }
        getTasks().put(key, info);

        DownloadRunnable downloadRunnable = new DownloadRunnable(info);
        Thread thread = new Thread(downloadRunnable);
        threads.put(key, thread);
        thread.start();
        return info;
    }
}
