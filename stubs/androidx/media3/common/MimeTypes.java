// Stand-in for androidx.media3 common.MimeTypes (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). The mime types the app names.
package androidx.media3.common;

public final class MimeTypes {
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String VIDEO_H264 = "video/avc";

    private MimeTypes() {
    }
}
