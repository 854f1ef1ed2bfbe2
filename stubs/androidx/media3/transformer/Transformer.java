// Stand-in for androidx.media3 transformer.Transformer (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). There is no video encoder on this host: start
// reports an ExportException to the listeners, posted on the looper the transformer was built on (as
// the library calls back), and the export stays not started, so the app's own error path runs.
package androidx.media3.transformer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public final class Transformer {
    public static final int PROGRESS_STATE_NOT_STARTED = 0;

    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {
        }

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        }
    }

    public final TransformationRequest transformationRequest;
    public final DefaultEncoderFactory encoderFactory;
    public final DefaultMuxer.Factory muxerFactory;
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private Transformer(TransformationRequest transformationRequest, DefaultEncoderFactory encoderFactory, DefaultMuxer.Factory muxerFactory) {
        this.transformationRequest = transformationRequest;
        this.encoderFactory = encoderFactory;
        this.muxerFactory = muxerFactory;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void start(EditedMediaItem editedMediaItem, String path) {
        Composition composition = new Composition.Builder(java.util.Collections.singletonList(
                new EditedMediaItemSequence(java.util.Collections.singletonList(editedMediaItem)))).build();
        ExportException exception = new ExportException("No video encoder on this host");
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onError(composition, new ExportResult(), exception);
            }
        });
    }

    public int getProgress(ProgressHolder progressHolder) {
        return PROGRESS_STATE_NOT_STARTED;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public static final class Builder {
        private TransformationRequest transformationRequest;
        private DefaultEncoderFactory encoderFactory;
        private DefaultMuxer.Factory muxerFactory;

        public Builder(Context context) {
        }

        public Builder setTransformationRequest(TransformationRequest transformationRequest) {
            this.transformationRequest = transformationRequest;
            return this;
        }

        public Builder setEncoderFactory(DefaultEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public Builder setMuxerFactory(DefaultMuxer.Factory muxerFactory) {
            this.muxerFactory = muxerFactory;
            return this;
        }

        public Transformer build() {
            return new Transformer(transformationRequest, encoderFactory, muxerFactory);
        }
    }
}
