// The small MP4 container the short-video SDK stand-ins write and read (com.tencent.ugc has no
// such class; the SDK's codec engine writes and reads real files). write makes a valid MP4 holding only
// its header boxes (ftyp, moov with mvhd and one video trak's tkhd: the duration and the picture size,
// no samples); read answers {width, height, duration ms} from a file's mvhd and tkhd, or null when the
// file holds no such header.
package com.tencent.ugc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

final class Mp4Box {

    private Mp4Box() {
    }

    static void write(File file, int width, int height, long durationMs) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0);                 // version 0, flags
        d.writeInt(0);                 // creation time
        d.writeInt(0);                 // modification time
        d.writeInt(1000);              // timescale: ms
        d.writeInt((int) durationMs);
        d.writeInt(0x00010000);        // rate 1.0
        d.writeShort(0x0100);          // volume 1.0
        d.write(new byte[10]);
        matrix(d);
        d.write(new byte[24]);         // pre-defined
        d.writeInt(2);                 // next track id
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        d.writeInt(3);                 // version 0, flags enabled | in movie
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1);                 // track id
        d.writeInt(0);
        d.writeInt((int) durationMs);
        d.write(new byte[8]);
        d.writeShort(0);               // layer
        d.writeShort(0);               // alternate group
        d.writeShort(0);               // volume (video)
        d.writeShort(0);
        matrix(d);
        d.writeInt(width << 16);
        d.writeInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
        byte[] ftyp = box("ftyp", new byte[]{'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            out.write(moov);
        }
    }

    static long[] read(String path) {
        if (path == null || !new File(path).isFile()) return null;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long[] info = new long[3];
            boolean found = find(f, 0, f.length(), info);
            return found && info[0] > 0 && info[1] > 0 ? info : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Walks the boxes in [start, end): mvhd gives the duration, the first tkhd with a size the picture. */
    private static boolean find(RandomAccessFile f, long start, long end, long[] info) throws IOException {
        boolean duration = false;
        for (long at = start; at + 8 <= end; ) {
            f.seek(at);
            long size = f.readInt() & 0xffffffffL;
            String type = new String(new byte[]{f.readByte(), f.readByte(), f.readByte(), f.readByte()}, "ISO-8859-1");
            if (size < 8 || at + size > end) return duration;
            if (type.equals("moov") || type.equals("trak")) {
                duration |= find(f, at + 8, at + size, info);
            } else if (type.equals("mvhd") && f.readUnsignedByte() == 0) {
                f.skipBytes(11);
                long scale = f.readInt() & 0xffffffffL;
                long length = f.readInt() & 0xffffffffL;
                info[2] = scale == 0 ? 0 : length * 1000 / scale;
                duration = true;
            } else if (type.equals("tkhd") && info[0] == 0 && f.readUnsignedByte() == 0) {
                f.seek(at + 8 + 76);
                info[0] = f.readInt() >>> 16;
                info[1] = f.readInt() >>> 16;
            }
            at += size;
        }
        return duration;
    }

    private static void matrix(DataOutputStream d) throws IOException {
        int[] m = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : m) d.writeInt(v);
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length + 8);
        d.writeBytes(type);
        d.write(body);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
