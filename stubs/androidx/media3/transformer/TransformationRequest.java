// Stand-in for androidx.media3 transformer.TransformationRequest (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the mime types and HDR mode it is given.
package androidx.media3.transformer;

public final class TransformationRequest {
    public final String audioMimeType;
    public final String videoMimeType;
    public final int hdrMode;

    private TransformationRequest(String audioMimeType, String videoMimeType, int hdrMode) {
        this.audioMimeType = audioMimeType;
        this.videoMimeType = videoMimeType;
        this.hdrMode = hdrMode;
    }

    public static final class Builder {
        private String audioMimeType;
        private String videoMimeType;
        private int hdrMode;

        public Builder setAudioMimeType(String audioMimeType) {
            this.audioMimeType = audioMimeType;
            return this;
        }

        public Builder setVideoMimeType(String videoMimeType) {
            this.videoMimeType = videoMimeType;
            return this;
        }

        public Builder setHdrMode(int hdrMode) {
            this.hdrMode = hdrMode;
            return this;
        }

        public TransformationRequest build() {
            return new TransformationRequest(audioMimeType, videoMimeType, hdrMode);
        }
    }
}
