package cn.galvivo.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Choreographer;

import cn.galvivo.renderer.android.AndroidRendererWorkThread;
import cn.galvivo.renderer.renderer.core.RenderContext;
import cn.galvivo.renderer.renderer.core.TemplatePreviewer;
import cn.galvivo.renderer.renderer.core.TemplatePreviewerDelegate;

public class PreviewPlayer extends GLView implements Choreographer.FrameCallback,
    TemplatePreviewerDelegate {

  public interface Listener {
    void onPrepareReady();
    void onSurfaceTextureAvailable();
    void onSurfaceTextureDestroyed();
    void willDrawFrame(int frameIndex);
    void didDrawFrame(int frameIndex);
    void reportException(Exception exception);
  }

  private AndroidRendererWorkThread mDrawThread;
  private Listener mListener;
  private Handler mMainThreadHandler;
  private TemplatePreviewer mPreviewer;
  private RenderContext mRenderContext;
  private volatile boolean mViewIsReady = false;

  private volatile boolean mChoreographerStopped;
  private double mFrameRate = 20;
  private int mSeekFrameIndex = 0;
  private long mStartTimestamp = 0;
  private long mLastTimestamp = 0;
  private int mFrameIndex = 0;
  private int mSkipFrameCount = 0;
  private long mStartFrameIndex = 0;

  public PreviewPlayer(Context context) {
    super(context);
    mMainThreadHandler = new Handler(Looper.getMainLooper());
  }

  public PreviewPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    mMainThreadHandler = new Handler(Looper.getMainLooper());
  }

  public PreviewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mMainThreadHandler = new Handler(Looper.getMainLooper());
  }

  public void destroy() {
    stopChoreographer();
    if (mDrawThread != null) {
      mDrawThread.run(new Runnable() {
        @Override
        public void run() {
          try {
            if (mPreviewer != null) {
              mPreviewer.stop();
              mPreviewer.destroy();
              mPreviewer.__destroy__();
              mPreviewer = null;
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (mRenderContext != null) {
              mRenderContext.setHasError(true);
            }
          }
        }
      });
    }
  }

  public void destroyAudio() {
    if (mDrawThread != null) {
      mDrawThread.run(new Runnable() {
        @Override
        public void run() {
          try {
            if (mPreviewer != null) {
              mPreviewer.stopAudio();
              mPreviewer.destroyAudio();
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (mRenderContext != null) {
              mRenderContext.setHasError(true);
            }
          }
        }
      });
    }
  }

  public void destroyDrawThread() {
    if (mDrawThread != null && mDrawThread.getNativeHandler() != 0) {
      mDrawThread.exit();
      mDrawThread.__destroy__();
      mDrawThread = null;
    }
    if (mRenderContext != null && mRenderContext.getNativeHandler() != 0) {
      mRenderContext.releaseThread();
    }
  }

  @Override
  public void doFrame(long frameTimeNanos) {
    // A start timestamp of -1, set by start(), marks the first frame: the clock and frame counters
    // are anchored here instead of to the time of the start() call.
    if (mStartTimestamp == -1) {
      mLastTimestamp = mStartTimestamp = System.currentTimeMillis();
      mStartFrameIndex = mFrameIndex = mSeekFrameIndex;
    } else {
      long timestamp = System.currentTimeMillis();
      // The next frame is not due yet: at 20 fps frame 10 after the anchor is due 500 ms in.
      // Skipped while catching up so late frames are not held back.
      if (mSkipFrameCount == 0 &&
          timestamp - mStartTimestamp < 1000 * (mFrameIndex - mStartFrameIndex) / mFrameRate) {
        postFrameCallback();
        return;
      }
      // Also keeps at least half a frame period between callbacks (25 ms at 20 fps), so
      // consecutive Choreographer ticks don't both fire a frame.
      if (mSkipFrameCount == 0 &&
          timestamp - mLastTimestamp < 500 / mFrameRate) {
        postFrameCallback();
        return;
      }
      mLastTimestamp = timestamp;
    }
    if (!mChoreographerStopped) {
      // Only queues work when the draw thread is idle, so slow rendering never piles up posted
      // frames.
      if (mDrawThread.getWorkCount() == 0) {
        long timestamp = System.currentTimeMillis();
        // Frame that wall-clock time says should show now, e.g. start 0, 1.5 s elapsed at 20 fps
        // gives frame 30.
        long frameIndex = (long) (mStartFrameIndex + (timestamp - mStartTimestamp) / 1000.0 * mFrameRate);
        // More than two frames behind: skip decode instead of drawing, but at most two skips in a
        // row so a slow device still shows some frames.
        if (mSkipFrameCount < 2 && frameIndex > mFrameIndex + 2) {
          skipFrame();
          mSkipFrameCount++;
        } else {
          drawFrame();
          mSkipFrameCount = 0;
        }
        // The counter moves on at post time; doDrawFrame and doSkipFrame adjust it again with the
        // render status.
        mFrameIndex++;
      }
      postFrameCallback();
    }
  }

  public void drawNextFrame() {
    if (mDrawThread != null) {
      mDrawThread.run(new Runnable() {
        @Override
        public void run() {
          mPreviewer.renderNextVideoFrame(getDrawable());
        }
      });
    }
  }

  public int getFrameCount() {
    if (mPreviewer != null) {
      return mPreviewer.getFrameCount();
    }
    return 0;
  }

  public int getFrameIndex() {
    return mFrameIndex;
  }

  public double getFrameRate() {
    return mFrameRate;
  }

  public Listener getListener() {
    return mListener;
  }

  public RenderContext getRenderContext() {
    return mRenderContext;
  }

  public int getSegmentFrameCount(int startSegmentIndex, int endSegmentIndex) {
    if (mPreviewer != null) {
      return mPreviewer.getSegmentFrameCount(startSegmentIndex, endSegmentIndex);
    }
    return 0;
  }

  public int getStartFrameIndex(int segmentIndex) {
    if (mPreviewer != null) {
      return mPreviewer.getStartFrameIndex(segmentIndex);
    }
    return 0;
  }

  @Override
  public void onReady(TemplatePreviewer previewer) {
    if (mListener != null) {
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          mListener.onPrepareReady();
        }
      });
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    super.onSurfaceTextureAvailable(surface, width, height);
    mViewIsReady = true;
    if (mListener != null) {
      mListener.onSurfaceTextureAvailable();
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    mViewIsReady = false;
    if (mListener != null) {
      mListener.onSurfaceTextureDestroyed();
    }
    return super.onSurfaceTextureDestroyed(surface);
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    super.onSurfaceTextureSizeChanged(surface, width, height);
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    super.onSurfaceTextureUpdated(surface);
  }

  public void pause() {
    stopChoreographer();
    if (mPreviewer != null) {
      mPreviewer.pauseAudio();
    }
  }

  public void prepare(final int frameIndex) {
    // Seek point for the next start(); start() resets both counters back to it.
    mStartFrameIndex = mFrameIndex = mSeekFrameIndex = frameIndex;
    if (mDrawThread != null) {
      mDrawThread.post(new Runnable() {
        @Override
        public void run() {
          if (mPreviewer != null) {
            mPreviewer.start(frameIndex);
          }
        }
      });
    }
  }

  public void reset() {
    destroy();
    setup();
  }

  public void resume() {
    // Playback restarts timing from where it paused, so the pause time is not counted as lag.
    mStartFrameIndex = mFrameIndex;
    mStartTimestamp = System.currentTimeMillis();
    startChoreographer();
    if (mPreviewer != null) {
      mPreviewer.resumeAudio();
    }
  }

  public void setBackgroundVolume(int segmentIndex, double volume) {
    if (mPreviewer != null) {
      mPreviewer.setBackgroundVolume(segmentIndex, volume);
    }
  }

  public void setFrameRate(double frameRate) {
    mFrameRate = frameRate;
  }

  public void setListener(Listener listener) {
    mListener = listener;
    if (listener != null && mViewIsReady) {
      mListener.onSurfaceTextureAvailable();
    }
  }

  public void setMute(boolean mute) {
    if (mPreviewer != null) {
      mPreviewer.setMute(mute);
    }
  }

  public void setOriginalSound(boolean originalSound) {
    if (mPreviewer != null) {
      mPreviewer.setOriginalSound(originalSound);
    }
  }

  public void setRecordVolume(double volume) {
    if (mPreviewer != null) {
      mPreviewer.setRecordVolume(volume);
    }
  }

  public void setRenderContext(RenderContext renderContext) {
    // A previewer is only made when the context changes, so setting the same context twice keeps
    // the existing one.
    if (renderContext != mRenderContext) {
      mRenderContext = renderContext;
      if (renderContext != null) {
        setFrameRate(mRenderContext.getFrameRate());
        mPreviewer = new TemplatePreviewer().init(mRenderContext);
        mPreviewer.setDelegate(this);
      }
    }
  }

  public void setSegmentVolume(int segmentIndex, double volume) {
    if (mPreviewer != null) {
      mPreviewer.setSegmentVolume(segmentIndex, volume);
    }
  }

  public void setVideoVolume(double volume) {
    if (mPreviewer != null) {
      mPreviewer.setVideoVolume(volume);
    }
  }

  public void setup() {
    if (mDrawThread != null) {
      mDrawThread.run(new Runnable() {
        @Override
        public void run() {
          try {
            if (mRenderContext != null) {
              mRenderContext.setHasError(false);
            }
            if (mPreviewer == null) {
              // Created here when destroy() has set the previewer to null, which is how reset()
              // rebuilds it on the draw thread.
              mPreviewer = new TemplatePreviewer().init(mRenderContext);
              mPreviewer.setDelegate(PreviewPlayer.this);
            }
            mPreviewer.setup();
          } catch (Exception e) {
            e.printStackTrace();
            if (mRenderContext != null) {
              mRenderContext.setHasError(true);
            }
            if (mListener != null) {
              mListener.reportException(e);
            }
          }
        }
      });
    }
  }

  public void setupDrawThread() {
    if (mDrawThread == null) {
      // Needs the render context and the surface drawable, so call it after setRenderContext and
      // once the surface is available; only one thread is ever made.
      mDrawThread = new AndroidRendererWorkThread().init(mRenderContext, "Draw Thread");
      mDrawThread.setSurface(getDrawable());
      mDrawThread.start();
    }
  }

  public void start() {
    // Both the draw thread and a previewer must exist, otherwise no frame callback is posted.
    if (mDrawThread == null || mPreviewer == null) {
      return;
    }
    mStartFrameIndex = mFrameIndex = mSeekFrameIndex;
    mStartTimestamp = -1;
    mChoreographerStopped = false;
    if (mDrawThread != null) {
      mDrawThread.run(new Runnable() {
        @Override
        public void run() {
          try {
            if (mPreviewer != null) {
              mPreviewer.startAudio();
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (mRenderContext != null) {
              mRenderContext.setHasError(true);
            }
          }
        }
      });
    }
    // Posted directly rather than through startChoreographer, as the stopped flag was cleared
    // above.
    Choreographer.getInstance().postFrameCallback(this);
  }

  public void stop() {
    stopChoreographer();
    // After a render error the previewer is torn down and rebuilt, not just stopped.
    if (mRenderContext != null && mRenderContext.hasError()) {
      reset();
    } else if (mDrawThread != null) {
      // Drops queued frames first so the stop runs without frames drawn before it.
      mDrawThread.clear();
      mDrawThread.run(new Runnable() {
        @Override
        public void run() {
          if (mPreviewer != null) {
            mPreviewer.stop();
          }
        }
      });
    }
  }

  // =============== private方法 =================

  private void doDrawFrame() {
    if (mListener != null) {
      mListener.willDrawFrame(mFrameIndex);
    }
    // Runs on the draw thread; stop() touches the Choreographer, so it is posted to the main
    // thread.
    if (mRenderContext != null && mRenderContext.hasError()) {
      stopChoreographer();
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          stop();
        }
      });
      return;
    }
    int status = mPreviewer.renderNextVideoFrame(getDrawable());
    // Status 0: this call produced no frame that counts; shift the time origin by one period, move
    // the index on and try again at once. Keeps recursing while 0 is returned.
    if (status == 0) {
      mStartTimestamp -= 1000 / mFrameRate;
      final int frameIndex = ++mFrameIndex;
      if (mListener != null) {
        mListener.didDrawFrame(frameIndex);
      }
      doDrawFrame();
    } else if (status == 1) {
      if (mListener != null) {
        mListener.didDrawFrame(mFrameIndex);
      }
    } else if (status >= 2) {
      mStartTimestamp += 1000 / mFrameRate;
      if (mFrameIndex > 0) {
        mFrameIndex--;
      }
      if (mListener != null) {
        mListener.didDrawFrame(mFrameIndex);
      }
    } else {
      stopChoreographer();
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          stop();
        }
      });
    }
  }

  private void doSkipFrame() {
    if (mListener != null) {
      mListener.willDrawFrame(mFrameIndex);
    }
    if (mRenderContext != null && mRenderContext.hasError()) {
      stopChoreographer();
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          stop();
        }
      });
      return;
    }
    // Same status handling as doDrawFrame, but the previewer steps past the frame instead of
    // rendering it.
    int status = mPreviewer.skipNextVideoFrame(getDrawable());
    if (status == 0) {
      mStartTimestamp -= 1000 / mFrameRate;
      final int frameIndex = ++mFrameIndex;
      if (mListener != null) {
        mListener.didDrawFrame(frameIndex);
      }
      doSkipFrame();
    } else if (status == 1) {
      if (mListener != null) {
        mListener.didDrawFrame(mFrameIndex);
      }
    } else if (status >= 2) {
      mStartTimestamp += 1000 / mFrameRate;
      if (mFrameIndex > 0) {
        mFrameIndex--;
      }
      if (mListener != null) {
        mListener.didDrawFrame(mFrameIndex);
      }
    } else {
      stopChoreographer();
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          stop();
        }
      });
    }
  }

  private void drawFrame() {
    if (mDrawThread != null && mPreviewer != null) {
      mDrawThread.post(new Runnable() {
        @Override
        public void run() {
          doDrawFrame();
        }
      });
    }
  }

  private void postFrameCallback() {
    if (!mChoreographerStopped) {
      Choreographer.getInstance().postFrameCallback(this);
    }
  }

  private void skipFrame() {
    if (mDrawThread != null && mPreviewer != null) {
      mDrawThread.post(new Runnable() {
        @Override
        public void run() {
          doSkipFrame();
        }
      });
    }
  }

  private void startChoreographer() {
    mChoreographerStopped = false;
    Choreographer.getInstance().postFrameCallback(this);
  }

  private void stopChoreographer() {
    // Only sets the flag; any callback already posted still runs once and then does not post
    // again.
    mChoreographerStopped = true;
  }

  // ======== For Multi Segment Draw ==========

  public void prepare(final int startSegmentIndex, final int endSegmentIndex,
                      final int frameIndex) {
    mStartFrameIndex = mFrameIndex = mSeekFrameIndex = frameIndex;
    if (mDrawThread != null) {
      mDrawThread.post(new Runnable() {
        @Override
        public void run() {
          if (mPreviewer != null) {
            mPreviewer.start(startSegmentIndex, endSegmentIndex, frameIndex);
          }
        }
      });
    }
  }

}
