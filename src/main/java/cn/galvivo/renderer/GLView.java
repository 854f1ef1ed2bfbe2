/*
 * A TextureView that registers itself as its own surface-texture listener and ties an
 * AndroidGLDrawable to the lifetime of its SurfaceTexture. The drawable is built when the texture
 * becomes available, resized when the texture changes size, and destroyed when the texture is torn
 * down. getDrawable returns null before the texture is available and after it has been destroyed.
 */
package cn.galvivo.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import cn.galvivo.renderer.android.AndroidGLDrawable;

public class GLView extends TextureView implements TextureView.SurfaceTextureListener {

  private AndroidGLDrawable mDrawable;

  public AndroidGLDrawable getDrawable() {
    return mDrawable;
  }

  public GLView(Context context) {
    this(context, null);
  }

  public GLView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GLView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Calling the superclass setter wires up the lifecycle callbacks even if a subclass overrides
    // setSurfaceTextureListener.
    super.setSurfaceTextureListener(this);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // create AndroidGLDrawable
    mDrawable = new AndroidGLDrawable().init(new Surface(surface), width, height);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // destroy AndroidGLDrawable
    if (mDrawable != null) {
      mDrawable.__destroy__();
      mDrawable = null;
    }
    // Returning true lets TextureView release the SurfaceTexture once this returns.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    // update size
    if (mDrawable != null) {
      mDrawable.updateSize(width, height);
    }
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
