/*
 * Computes QETag etags for one temp file at three lengths: as just created, exactly BLOCK_SIZE,
 * and one byte more. It checks that the first character marks one block or several and that the
 * multi-block result is 28 characters. A missing path gives null.
 */
package cn.galvivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/** The store's etag: one 4 MiB block hashes to 0x16+SHA-1 ("F..."), more blocks to 0x96+SHA-1 ("l..."). */
@RunWith(RobolectricTestRunner.class)
public class QETagTest {

    @Test
    public void etagFollowsTheBlockRule() throws Exception {
        File file = File.createTempFile("qetag", ".bin");
        assertEquals("Fto5o-5ea0sNMlW_75VgGJCv2AcJ", QETag.INS.calcETag(file.getPath()));

        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // A file of exactly one block still takes the single-block prefix.
            raf.setLength(QETag.BLOCK_SIZE);
        }
        assertEquals('F', QETag.INS.calcETag(file.getPath()).charAt(0));
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // One byte past BLOCK_SIZE starts a second block.
            raf.setLength(QETag.BLOCK_SIZE + 1);
        }
        String twoBlocks = QETag.INS.calcETag(file.getPath());
        assertEquals('l', twoBlocks.charAt(0));
        // 28 characters is one prefix byte plus a 20-byte SHA-1, 21 bytes in all, in Base64.
        assertEquals(28, twoBlocks.length());

        assertNull(QETag.INS.calcETag(file.getPath() + ".missing"));
        file.delete();
    }
}
