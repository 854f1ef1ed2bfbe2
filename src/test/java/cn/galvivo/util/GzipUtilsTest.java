/*
 * Checks GzipUtils.gunzipPath on three inputs in one temp folder. A real gzip file must return
 * true and leave its content beside it under the same name without .gz. A file named .gz that
 * holds plain text and a path that does not exist must both return false.
 */
package cn.galvivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

/** A downloaded template's .gz unpacks beside itself without ".gz"; a file that isn't gzip fails. */
@RunWith(RobolectricTestRunner.class)
public class GzipUtilsTest {

    @Test
    public void unpacksBesideItselfAndRefusesPlainFiles() throws Exception {
        File dir = Files.createTempDirectory("gz").toFile();
        File gz = new File(dir, "config.json.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("{\"scenarios\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(GzipUtils.gunzipPath(gz.getPath()));
        assertEquals("{\"scenarios\":[]}",
                new String(Files.readAllBytes(new File(dir, "config.json").toPath()), StandardCharsets.UTF_8));

        File plain = new File(dir, "plain.json.gz");
        Files.write(plain.toPath(), "not gzip".getBytes(StandardCharsets.UTF_8));
        assertFalse(GzipUtils.gunzipPath(plain.getPath()));
        // A missing file is reported by the false result rather than by an exception.
        assertFalse(GzipUtils.gunzipPath(new File(dir, "missing.gz").getPath()));
    }
}
