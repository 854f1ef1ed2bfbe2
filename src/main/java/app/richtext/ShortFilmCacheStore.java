/*
 * Persists a short-film cache object as JSON text on disk and reads it back. Writers serialize
 * with the Gson from ShortFilmJsonUtils.createGsonSkippingConf, so fields named json_conf… or
 * json_transition… are left out of the file. Readers parse through
 * ShortFilmJsonUtils.parseShortFilmCache. createDraft builds the Draft whose relative config and
 * ser paths saveCacheAndCopy resolves and writes. I/O failures are logged and surface as false or
 * null instead of exceptions.
 */
package app.richtext;

import android.text.TextUtils;

import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ValidationUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import app.config.AppConfig;

public class ShortFilmCacheStore {

    public static ShortFilmCacheStore instance;

    /**
     * Double-checked locking: the first test skips the lock once the instance exists. The second
     * test, inside the lock, stops two racing first callers from each creating an instance.
     */
    public static ShortFilmCacheStore getInstance() {
        if (instance == null) {
            synchronized (ShortFilmCacheStore.class) {
                if (instance == null) {
                    instance = new ShortFilmCacheStore();
                }
            }
        }

        return instance;
    }

    /**
     * All three file paths share the prefix myWorks/video/<deviceId>/<slideCode>. For example,
     * slideCode "s1" gives the config path ".../s1.json", the ser path ".../s1.ser" and the logo
     * path ".../s1_1.jpg". They are relative, and saveCacheAndCopy resolves them through
     * FilePathUtil.resolvePath.
     */
    public static Draft createDraft(String slideCode,String oldSlideCode) {
        Draft draft = new Draft();
        draft.setSlideCode(slideCode);
        draft.setOldSlideCode(oldSlideCode);
        draft.setSlideType(4396);
        draft.setUdid(AppConfig.deviceId);
        draft.setSerPath("myWorks/video/" + AppConfig.deviceId + "/" + slideCode + ".ser");
        draft.setConfigPath("myWorks/video/" + AppConfig.deviceId + "/" + slideCode + ".json");
        draft.setLogoPath("myWorks/video/" + AppConfig.deviceId + "/" + slideCode + "_1.jpg");
        draft.setRenderer(AppConfig.versionCode);
        return draft;
    }

    /**
     * Writes the cache as JSON to the draft's resolved config path, replacing any existing file,
     * then copies that file to the draft's ser path. The result is the copy's outcome. It is false
     * if either argument is null or the write throws.
     */
    public boolean saveCacheAndCopy(ShortFilmCache cache, Draft draft) {
        boolean result = false;
        if (cache != null && draft != null) {
            Gson gson = ShortFilmJsonUtils.createGsonSkippingConf();
            String json = gson.toJson(cache);
            String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
            String serPath = FilePathUtil.resolvePath(draft.getSerPath());

            File outFile = new File(configPath);
            // Missing parent directories are created first so that createNewFile below can
            // succeed.
            if (!outFile.getParentFile().exists()) {
                File parentFile = outFile.getParentFile();
                parentFile.mkdirs();
            }
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                outFile.createNewFile();
                FileWriter fileWriter = new FileWriter(outFile);
                BufferedWriter bufWriter = null;
                try {
                    bufWriter = new BufferedWriter(fileWriter);
                    bufWriter.write(json);
                    bufWriter.flush();
                    // The copy runs only after flush, so the ser file receives the complete JSON
                    // instead of a partly buffered write.
                    result = FileUtil.INS.copyFile(configPath, serPath, true);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                if (bufWriter != null) {
                    try {
                        bufWriter.close();
                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return result;
    }

    /**
     * Follows the same write steps as saveCacheAndCopy, but to a path the caller gives and without
     * the copy. True means the JSON was written and flushed.
     */
    public boolean saveCacheToFile(ShortFilmCache shortFilmCache, String jsonOrMwPathXXX) {
        boolean result = false;
        if (shortFilmCache != null && !TextUtils.isEmpty(jsonOrMwPathXXX)) {
            Gson gson = ShortFilmJsonUtils.createGsonSkippingConf();

            String json = gson.toJson(shortFilmCache);
            // An empty serialization returns false before the old file is deleted, so existing
            // content is kept.
            if (TextUtils.isEmpty(json)) {
                return false;
            }

            File outFile = new File(jsonOrMwPathXXX);
            if (!outFile.getParentFile().exists()) {
                File parentFile = outFile.getParentFile();
                parentFile.mkdirs();
            }
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                outFile.createNewFile();
                FileWriter fileWriter = new FileWriter(outFile);
                BufferedWriter bufWriter = null;
                try {
                    bufWriter = new BufferedWriter(fileWriter);
                    bufWriter.write(json);
                    bufWriter.flush();
                    result = true;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                if (bufWriter != null) {
                    try {
                        bufWriter.close();
                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return result;
    }

    /**
     * Returns the file's text, or null when the file is missing or reading fails.
     */
    public String readTextFile(String jsonTextPath) {
        File file = new File(jsonTextPath);
        if (!file.exists()) {
            return null;
        }
        String json = null;
        FileReader fileReader = null;
        BufferedReader bufReader = null;
        try {
            fileReader = new FileReader(file);
            bufReader = new BufferedReader(fileReader);
            StringBuilder buffer = new StringBuilder();
            String line = null;

            while ((line = bufReader.readLine()) != null) {
                // readLine strips line terminators and they are not added back, so multi-line
                // content comes back joined on one line.
                buffer.append(line);
            }
            // json is assigned only after the whole file is read, so a read error returns null
            // rather than partial text.
            json = buffer.toString();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            if (fileReader != null) {
                fileReader.close();
            }
            if (bufReader != null) {
                bufReader.close();
            }
        } catch (IOException e1) {
            LogUtil.e(e1);
        }
        return json;
    }

    /**
     * Reads the whole file as text and parses it into a ShortFilmCache. Returns null when the file
     * is missing, empty, unreadable or cannot be parsed.
     */
    public ShortFilmCache readShortFilmCache(String jsonOrZipPath) {
        ShortFilmCache shortFilmCache = null;

        File localPath = new File(jsonOrZipPath);
        if (!localPath.exists()) {
            return null;
        }
        FileReader fileReader = null;
        BufferedReader bufReader = null;
        try {
            fileReader = new FileReader(localPath);
            bufReader = new BufferedReader(fileReader);
            StringBuilder buffer = new StringBuilder();
            String line = null;

            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
            }
            String json = buffer.toString();
            if (ValidationUtils.isStringNotEmpty(json)) {
                shortFilmCache = ShortFilmJsonUtils.parseShortFilmCache(json);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            if (fileReader != null) {
                fileReader.close();
            }
            if (bufReader != null) {
                bufReader.close();
            }
        } catch (IOException e1) {
            LogUtil.e(e1);
        }

        return shortFilmCache;
    }


}
