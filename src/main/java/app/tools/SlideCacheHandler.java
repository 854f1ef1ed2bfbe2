/*
 * Checks a saved slide film cache before it is opened, and reads and writes cache objects and
 * drafts on disk. validate runs validateCache, checkFiles and clearUnusedPhotos in that order and
 * stops at the first non-null error message. checkFiles calls checkResources for each scenario;
 * that method may start a download and block in waitForDownload, which polls every 500 ms. The
 * checks change the cache in place by dropping unusable filters, transitions and photo lists.
 * loadObject and saveObject use Java serialization, while loadDraft and saveDraft use JSON text.
 */
package app.tools;

import android.text.TextUtils;

import app.film.download.DownloadManager;
import app.film.download.ResourceCollector;
import app.media3.MaterialConverter;
import app.media3.PhotoUtil;
import app.richtext.ShortFilmJsonUtils;
import app.util2.JsonUtils;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.cache.SlideFilmCache;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.UserInput;
import cn.galvivo.server.bean.film.parent.ResourceFile;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SlideCacheHandler {

    /**
     * Returns null when the scenario's conf resources are usable, otherwise a localized error
     * message. A status of -1 fails at once. A status of 3 or 4 downloads the de-duplicated files
     * and, on success, re-runs the whole check recursively. Any other status is accepted.
     */
    public static String checkResources(Scenario scenario) {
        ResourceCollector fileCollector = new ResourceCollector();
        MaterialConverter.dispatchConf(scenario.getConf(), fileCollector);
        if (fileCollector.getStatus() == -1) {
            CrashReporter.writeLogAsync("check_resource", MyApplication.getToString(R.string.cannot_download_video_resource));
            return MyApplication.getToString(R.string.cannot_download_video_resource);
        }
        // The recursive call dispatches the conf again into a fresh collector, so it can start
        // another download if the status is still 3 or 4.
        if (fileCollector.getStatus() == 3 || fileCollector.getStatus() == 4) {
            String taskId = DownloadManager.getInstance().startDownload(fileCollector.removeDuplicates());
            if (waitForDownload(taskId)) {
                return checkResources(scenario);
            } else {
                List<String> extras = new ArrayList<>();
                extras.add("conf: " + scenario.getConf().getPath());
                extras.add("files:");
                // Lists each file's path and etag for the report. The report is sent with no
                // throwable, so it holds only these lines.
                for (ResourceFile resourceFile : fileCollector.removeDuplicates()) {
                    extras.add("path: " + resourceFile.getPath() + ", etag: " + resourceFile.getEtag());
                }
                CrashReporter.writeExceptionWithExtrasAsync("check_resource", extras, null);
                return MyApplication.getToString(R.string.cannot_download_video_resource);//"缓存无法下载";
            }
        }
        return null;
    }

    /**
     * Rejects a null cache, a missing drama or an empty slide code. checkFiles and
     * clearUnusedPhotos call getDrama without checking it, so this must pass first.
     */
    public static String validateCache(SlideFilmCache o) {
        if (o == null || o.getDrama() == null
                || TextUtils.isEmpty(o.getSlideCode())) {
            return MyApplication.getToString(R.string.invalid_file);//"文件无法识别";
        }
        return null;
    }

    /**
     * Scenarios are checked in list order and the first error ends the scan, so later scenarios
     * are neither checked nor pruned.
     */
    public static String checkFiles(SlideFilmCache slideFilmCache) {
        List<Scenario> scenarios = slideFilmCache.getDrama().getScenarios();
        if (scenarios != null && scenarios.size() != 0) {
            for (Scenario scenario : scenarios) {
                //检测缓存是否已下载完
                String check = checkResources(scenario);
                if (check != null) return check;

                // One collector receives both the filter and the transition, so the transition
                // test reads the collector's status after both dispatches.
                ResourceCollector fileCollector = new ResourceCollector();
                if (scenario.getFilter() != null) {
                    MaterialConverter.dispatchConf(scenario.getFilter(), fileCollector);
                    // A filter whose status is not 1 is removed rather than reported, so the film
                    // still opens without it.
                    if (fileCollector.getStatus() != 1) {
                        scenario.setFilter(null);
                    }
                }
                if (scenario.getTransition() != null) {
                    MaterialConverter.dispatchConf(scenario.getTransition(), fileCollector);
                    if (fileCollector.getStatus() != 1) {
                        scenario.setTransition(null);
                    }
                }

                // A type 5 scenario is cast to Normal and refers to a video file path. A missing
                // file is an error only when getCompleteImport is true.
                if (scenario.getType() == 5) {
                    String videoPath = ((Normal) scenario.getConf()).getBack().getVideo().getPath();
                    File videoFile = new File(videoPath);
                    if (!videoFile.exists() && scenario.getCompleteImport()) {
                        return "相册中的原始视频已经被删除";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only prunes and always returns null. When removeInvalidPhotos returns false, the scenario's
     * whole photo list is set to null.
     */
    public static String clearUnusedPhotos(SlideFilmCache slideFilmCache) {
        List<Scenario> scenarios = slideFilmCache.getDrama().getScenarios();
        if (scenarios != null && scenarios.size() != 0) {
            for (Scenario scenario : scenarios) {
                UserInput userInput = scenario.getUserInput();
                if (userInput == null) {
                    continue;
                }
                if (PhotoUtil.removeInvalidPhotos(userInput.getPhotos()) == false) {
                    userInput.setPhotos(null);
                }
            }
        }
        return null;
    }

    /**
     * 检测缓存可用性
     *
     * @param o 缓存
     * @return err: 错误信息
     */
    public static String validate(SlideFilmCache o) {
        String err = null;
        if ((err = validateCache(o)) != null) {
            return err;
        }
        //打开文件时校验文件存在性, 清除不存在的文件
        if ((err = checkFiles(o)) != null) {
            return err;
        }
        if ((err = clearUnusedPhotos(o)) != null) {
            return err;
        }
        return null;
    }

    /**
     * 等待下载完成
     *
     * @param taskId 任务编号
     * @return 是否下载成功
     */
    public static boolean waitForDownload(String taskId) {
        // Each pass checks failure first, then completion, then cancellation, and sleeps 500 ms
        // between passes. There is no time limit, so the calling thread blocks until the task
        // reaches one of these states.
        while (!DownloadManager.getInstance().isTaskFailed(taskId)) {
            if (DownloadManager.getInstance().isTaskComplete(taskId)) {
                return true;
            } else if (DownloadManager.getInstance().isTaskCancelled(taskId)) {
                LogUtil.d("download breaked: " + taskId);
                return false;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LogUtil.e(e);
                // Sleep clears the interrupt flag, so it is set again here for callers further up
                // the stack to see.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        LogUtil.d("download error: " + taskId);
        return false;
    }

    /**
     * 读取序列化对象
     *
     * @param filePath 文件路径
     * @return 读取的对象
     */
    public static Object loadObject(String filePath) {
        // Returns null both for a missing file and for any read or deserialization failure, so
        // callers cannot tell these cases apart.
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }

        Object obj = null;
        try (FileInputStream fis = new FileInputStream(filePath);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            obj = ois.readObject();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return obj;
    }

    /**
     * 读取程序草稿
     *
     * @param filePath 草稿位置
     * @return 草稿
     */
    public static DraftBean loadDraft(String filePath) {
        // Returns null when the file is missing or reading fails. The text is read with the
        // platform default charset.
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }

        FileReader fr = null;
        BufferedReader reader = null;
        DraftBean draft = null;
        try {
            fr = new FileReader(f);
            reader = new BufferedReader(fr);
            String strline;
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, so line breaks are dropped; JSON parsing
            // ignores whitespace between tokens.
            while ((strline = reader.readLine()) != null) {
                sb.append(strline);
            }
            String json = sb.toString();
            draft = JsonUtils.fromJsonString(json, DraftBean.class);
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
        return draft;
    }

    /**
     * 保存序列化对象
     *
     * @param object     对象
     * @param outputPath 输出路径
     * @return 成功标志
     */
    public static boolean saveObject(Serializable object, String outputPath) {
        // Replaces any existing file: it creates parent directories, deletes the old file, then
        // serializes and flushes. Returns true only when writing finishes without an IOException;
        // an empty path returns false before touching the disk.
        LogUtil.log("SlideCacheHandler", "write, outputPath = " + outputPath);

        if (TextUtils.isEmpty(outputPath)) {
            return false;
        }
        //create dirs
        FileUtil.mkParentDir(outputPath);

        File f = new File(outputPath);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }

        try (FileOutputStream fos = new FileOutputStream(outputPath);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
            oos.flush();
            return true;
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
            LogUtil.log("SlideCacheHandler", "write, FileNotFoundException e = " + e);
        } catch (IOException e) {
            LogUtil.e(e);
            LogUtil.log("SlideCacheHandler", "write, IOException e = " + e);
        }
        return false;
    }

    /**
     * 保存草稿
     *
     * @param draftBean  草稿对象
     * @param outputPath 草稿路径
     * @return 是否保存成功
     */
    public static boolean saveDraft(DraftBean draftBean, String outputPath) {
        // An empty path, or empty JSON, returns false without touching the disk. Otherwise the old
        // file is replaced with the full JSON text, and true is returned only after the flush
        // succeeds.
        if (TextUtils.isEmpty(outputPath)) {
            return false;
        }
        // The Gson from createGsonSkippingConf is used, so the draft's JSON follows that builder's
        // rules rather than plain Gson's.
        Gson gson = ShortFilmJsonUtils.createGsonSkippingConf();
        String json = gson.toJson(draftBean);

        if (TextUtils.isEmpty(json)) {
            return false;
        }

        boolean result = false;

        File f = new File(outputPath);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        if (f.exists()) {
            f.delete();
        }

        BufferedWriter writer = null;
        FileWriter fw = null;
        try {
            f.createNewFile();
            fw = new FileWriter(f);
            writer = new BufferedWriter(fw);
            writer.write(json);
            writer.flush();
            result = true;
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
        return result;
    }
}
