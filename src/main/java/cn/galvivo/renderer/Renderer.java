/*
 * Static entry point to a native renderer library. setup loads the "video_renderer" library and
 * registers each module once per process. The native accessors keep the application Context and
 * AssetManager on the native side. setup must run before setContext or any other native method
 * here, because Java binds native methods only once their library is loaded.
 */
package cn.galvivo.renderer;

import android.content.Context;
import android.content.res.AssetManager;

import cn.galvivo.renderer.android.AndroidModule;
import cn.galvivo.renderer.library.ecgl.ECGLModule;
import cn.galvivo.renderer.library.glkit.GLDrawable;
import cn.galvivo.renderer.library.glkit.GLKitModule;
import cn.galvivo.renderer.library.graphics.GraphicsModule;
import cn.galvivo.renderer.library.json.JsonModule;
import cn.galvivo.renderer.library.math.MathModule;
import cn.galvivo.renderer.library.ucontext.UContextModule;
import cn.galvivo.renderer.library.video.VideoModule;
import cn.galvivo.renderer.renderer.album.AlbumModule;
import cn.galvivo.renderer.renderer.argument.ArgumentModule;
import cn.galvivo.renderer.renderer.core.CoreModule;
import cn.galvivo.renderer.renderer.film.FilmModule;
import cn.galvivo.renderer.renderer.honor.HonorModule;
import cn.galvivo.renderer.renderer.matting.MattingModule;
import cn.galvivo.renderer.renderer.story.StoryModule;

public class Renderer {

  /**
   * Both the context and its AssetManager are passed on, and both calls are native, so setup must
   * have loaded the library first.
   */
  public static void setContext(Context context) {
    setAppContext(context);
    setAssetManager(context.getAssets());
  }

  public static native void setAppContext(Context context);

  public static native Context getAppContext();

  public static native void setAssetManager(AssetManager assetManager);

  public static native AssetManager getAssetManager();

  public static native void drawPicture(GLDrawable drawable);

  /**
   * The synchronized flag check makes repeated or concurrent calls load and register only once.
   * flag is set only after every register call returns, so if one throws, a later call reruns the
   * whole sequence.
   */
  public static synchronized void setup() {
    if (flag) {
      return;
    }

    System.loadLibrary("video_renderer");

    AndroidModule.register();
    ECGLModule.register();
    GLKitModule.register();
    GraphicsModule.register();
    JsonModule.register();
    MathModule.register();
    UContextModule.register();
    VideoModule.register();

    ArgumentModule.register();
    CoreModule.register();
    AlbumModule.register();
    FilmModule.register();
    MattingModule.register();
    HonorModule.register();
    StoryModule.register();

    flag = true;
  }

  /**
   * Read and written only inside the synchronized setup, so it is guarded by the class lock.
   */
  private static boolean flag = false;
}
