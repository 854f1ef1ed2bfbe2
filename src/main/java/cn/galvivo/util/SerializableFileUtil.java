package cn.galvivo.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one Serializable object in a file (MediaThumbUtil's.ser cache next to a thumbnail).
 */
public class SerializableFileUtil {

    /** The object read back from path, or null when the file is missing or unreadable. */
    public static Object readObject(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes object to path (its folder is made); false when it could not be written. */
    public static boolean writeObject(Object object, String path) {
        try {
            java.io.File parent = new java.io.File(path).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
                out.writeObject(object);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }
}
