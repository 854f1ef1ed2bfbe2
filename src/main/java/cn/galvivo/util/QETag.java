package cn.galvivo.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cloud store's content hash (the "hash" its upload answer carries), which CloudAdapter
 * compares with the local file's. The file is read in 4 MiB blocks; one block gives 0x16 followed
 * by the block's SHA-1, more blocks give 0x96 followed by the SHA-1 of their SHA-1s joined; the
 * 21 bytes are written in URL-safe Base64.
 */
public enum QETag {
    INS;

    static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /** The etag of the file at filePath, or null when it can't be read. */
    public String calcETag(String filePath) {
        if (filePath == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream blockHashes = new ByteArrayOutputStream();
            byte[] block = new byte[BLOCK_SIZE];
            int blocks = 0;
            byte[] lastHash = sha1(new byte[0], 0);
            int read;
            while ((read = readBlock(in, block)) > 0) {
                lastHash = sha1(block, read);
                blockHashes.write(lastHash);
                blocks++;
            }
            byte[] tag = new byte[21];
            if (blocks <= 1) {
                tag[0] = 0x16;
                System.arraycopy(lastHash, 0, tag, 1, 20);
            } else {
                byte[] all = blockHashes.toByteArray();
                tag[0] = (byte) 0x96;
                System.arraycopy(sha1(all, all.length), 0, tag, 1, 20);
            }
            return Base64.encodeToString(tag, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static int readBlock(InputStream in, byte[] block) throws IOException {
        int total = 0;
        while (total < block.length) {
            int n = in.read(block, total, block.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static byte[] sha1(byte[] data, int length) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(data, 0, length);
        return digest.digest();
    }
}
