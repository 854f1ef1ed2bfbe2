/*
 * Gives Media3 a SurfaceView for the export preview. The first call records the frame size, posts
 * creation of the view to the handler, and blocks until the surface exists. Later calls return the
 * same view but need the same size. context, handler and layout must be set before the first call.
 */
package cn.galvivo.modules.short_film.trans_video;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.concurrent.CountDownLatch;

/** Provides a {@link SurfaceView} for displaying processed frames during export preview. */
public class VideoTransformerViewProvider implements DebugViewProvider {
    private static final String TAG = "TransformerViewProvider";
    /**
     * Frame size recorded on the first call and checked on each later call.
     */
    public int outputWidth;
    public int outputHeight;
    public Context context;
    /**
     * The view is created and attached on this handler's thread; calling from that same thread
     * would block forever, because the posted task could never run.
     */
    public Handler handler;
    public AspectRatioFrameLayout layout;

    public SurfaceView surfaceView;

    @Override
    public SurfaceView getDebugPreviewSurfaceView(int frameWidth, int frameHeight) {
        // A later call with a different size makes checkState throw IllegalStateException.
        Assertions.checkState(
                surfaceView == null
                        || (outputWidth == frameWidth && outputHeight == frameHeight),
                "Transformer should not change the output size mid-export.");
        if (surfaceView != null) {
            return surfaceView;
        }
        // Set before posting because the task reads them to set the aspect ratio.
        outputWidth = frameWidth;
        outputHeight = frameHeight;

        // The debug surface is created on the handler's thread.
        CountDownLatch createSurfaceCountDownLatch = new CountDownLatch(/* count= */ 1);

        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        surfaceView = new SurfaceView(context);
                        Assertions.checkNotNull(layout).addView(surfaceView);
                        // Width over height as a float, so 1920x1080 gives about 1.78 rather than
                        // the integer result 1.
                        layout.setAspectRatio(outputWidth*1.F/outputHeight);
                        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                                // Releases the waiting caller once the surface can be drawn to.
                                createSurfaceCountDownLatch.countDown();
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                            }
                        });
                    }
                });

        try {
            createSurfaceCountDownLatch.await();
        } catch (InterruptedException e) {
            // Restore the interrupted status for the waiting thread to react.
            Log.w(TAG, "Interrupted waiting for debug surface.");
            Thread.currentThread().interrupt();
            // On interrupt the caller gets null instead of a view.
            return null;
        }

        // surfaceView was assigned on the handler thread before the count-down, and the latch
        // makes that write visible here.
        return surfaceView;
    }
}
