package texture;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * 纹理渲染接口
 */
public interface TextureRenderer {
    /**
     * 初始化渲染器
     * @param context Android上下文
     */
    void init(Context context);
    
    /**
     * @param textureId 纹理ID
     * @param callback 相机回调
     */
    boolean prepare(int textureId, CameraOpenCallback callback);
    
    /**
     * @param textureId 纹理ID
     * @param callback 相机回调
     */
    void apply(int textureId, CameraOpenCallback callback);
    
    /**
     * Only the shown methods define this contract; callers should read arrays as returned and not
     * assume their length beyond what implementations give.
     */
    int[] getViewport();
    
    int[] getDimensions();
    
    /**
     * 获取纹理ID
     * @return 纹理ID
     */
    int getTextureId();
    
    /**
     * 设置输入纹理
     * @param surfaceTexture SurfaceTexture
     */
    void setInputTexture(SurfaceTexture surfaceTexture);
    
    /**
     * Lets callers check readiness before prepare or apply rather than relying on close order.
     */
    boolean isReady();
    
    /**
     * 关闭
     */
    void close();
}
