/*
 * Holds one GL external texture and the SurfaceTexture fed into it, keeping the latest frame
 * transform in transformMatrix. createSurfaceTexture builds both only while textureId is -1, so
 * repeat calls do nothing until release resets it. On each frame the inner listener refreshes the
 * matrix, then calls the caller's listener; updateTexImage latches the frame and reads the matrix
 * again.
 */
package texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import gl.GlUtils;

/**
 * 外部纹理管理类
 */
public class ExternalTexture {
    public SurfaceTexture surfaceTexture;
    /**
     * Written in place by both the frame callback and updateTexImage; readers see whichever ran
     * last.
     */
    public float[] transformMatrix = new float[16];
    public int textureId = -1; // OpenGL纹理ID

    /**
     * 获取SurfaceTexture实例
     * @return SurfaceTexture对象
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }
    
    /**
     * 获取纹理ID
     * @return OpenGL纹理ID
     */
    public int getTextureId() {
        return textureId;
    }

    /**
     * 创建带有帧可用监听器的SurfaceTexture
     * @param listener 帧可用监听器
     */
    public void createSurfaceTexture(final SurfaceTexture.OnFrameAvailableListener listener) {
        if (textureId == -1) {
            textureId = GlUtils.createExternalTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // Store the transformation parameters
                    surfaceTexture.getTransformMatrix(ExternalTexture.transformMatrixOf(ExternalTexture.this));
                    if (listener != null) {
                        listener.onFrameAvailable(surfaceTexture);
                    }
                }
            });
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = -1;
    }

    /**
     * Must run on the thread whose GL context owns the texture, as SurfaceTexture requires; with
     * no surfaceTexture, before creation or after release, it does nothing.
     */
    public void updateTexImage() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
    }
    
    /**
     * 获取变换矩阵
     * @return 变换矩阵
     */
    public static float[] transformMatrixOf(ExternalTexture texture) {
        return texture.transformMatrix;
    }
}
