/*
 * Caches lists of Material scenes on disk as one Java-serialized file per tag under cache/scenes/
 * in the app root. The enum constructor deletes that whole folder when INS is first used, so files
 * left by an earlier run are gone before any read. Callers store a list with saveScenes and read
 * it back later with getScenes.
 */
package cn.galvivo.cache;

import cn.galvivo.consts.PathConsts;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public enum SceneTagCacheHandler {
    INS;
    private final String STCacheDir = PathConsts.ROOT_DIR + "cache/scenes/";

    SceneTagCacheHandler() {
        clearAllSceneCache();
    }

    /**
     * Returns null when no file exists for the tag or when reading it fails.
     */
    public List<Material> getScenes(String tag) {
        return readCache(tag);
    }

    public void saveScenes(String tag, List<Material> scenes) {
        writeCache(tag, scenes);
    }

    public void clearAllSceneCache() {
        FileUtil.INS.deleteFolder(STCacheDir);
    }

    private boolean writeCache(String tag, List<Material> scenes) {
        // The tag goes into the file name unchanged, e.g. tag "food" maps to
        // cache/scenes/tag_food.ser.
        String target = STCacheDir + "tag_" + tag + ".ser";
        FileUtil.mkParentDir(target);
        File file = new File(target);
        // With the old file removed first, a failed write cannot leave the previous list readable;
        // a partly written file fails on read and yields null.
        if (file.exists()) {
            file.delete();
        }
        try {
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(target))) {
                oos.writeObject(scenes);
                oos.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any IO failure ends here with false, but the public saveScenes ignores this result.
        return false;
    }

    private List<Material> readCache(String tag) {
        String target = STCacheDir + "tag_" + tag + ".ser";
        File file = new File(target);
        if (!file.exists()) {
            return null;
        }
        List<Material> scenes = null;
        // Any exception, including a corrupt file or an unknown class, is printed and leaves
        // scenes null.
        try {
            try (ObjectInputStream oos = new ObjectInputStream(new FileInputStream(target))) {
                scenes = (List<Material>) oos.readObject();
                oos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scenes;
    }
}
