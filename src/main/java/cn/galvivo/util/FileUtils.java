/*
 * Copies every byte from one file or stream to another through a 4 KB buffer and returns how many
 * were copied. copyFile opens both files buffered and hands them to copyStream, which closes both
 * streams whether or not the copy succeeds, so callers cannot use them afterwards.
 */
package cn.galvivo.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {

    public static int copyFile(File in, File out) throws IOException {
        InputStream inStream = new BufferedInputStream(new FileInputStream(in));
        OutputStream outStream;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(out));
        } catch (IOException ex) {
            // The input is already open but copyStream is never reached, so it has to be closed
            // here before the exception is rethrown.
            try { inStream.close(); } catch (IOException ignored) {}
            throw ex;
        }
        return copyStream(inStream, outStream);
    }

    public static int copyStream(InputStream in, OutputStream out) throws IOException{
        try {
            byte[] buffer = new byte[4096];
            int totalReadBytes = 0;
            int readBytes;
            while ((readBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
                totalReadBytes += readBytes;
            }
            out.flush();
            return totalReadBytes;
        } finally {
            // Close failures are swallowed so that the second stream still gets closed and an
            // exception thrown by the copy is not replaced.
            try { in.close(); } catch (IOException ignored) {}
            try { out.close(); } catch (IOException ignored) {}
        }
    }
}
