/*
 * Serializable holder for the state of one slide-scene editing session, from chosen tags and scene
 * material to camera clips, clip timing and placement. A lazily created static instance is shared
 * through INS(). setINS replaces it, and passing null makes the next INS() start empty. Rect and
 * Matrix are not Serializable, so they are kept as SerObjects wrappers and converted on every get
 * and set.
 */
package cn.galvivo.cache;

import android.graphics.Matrix;
import android.graphics.Rect;

import cn.galvivo.bean.VideoClip;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.util.SerObjects;

import java.io.Serializable;
import java.util.List;

public class SlideSceneCache implements Serializable {
    /**
     * Being static, the shared instance is not written when an object of this class is serialized.
     */
    private static SlideSceneCache INS = null;

    /**
     * Creates the instance on first call and returns the same one until setINS changes it.
     */
    public static SlideSceneCache INS() {
        if (INS == null) {
            INS = new SlideSceneCache();
        }
        return INS;
    }

    public static void setINS(SlideSceneCache ins) {
        INS = ins;
    }

    /**
     * A fixed id keeps saved copies readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 5314531177360576834L;
    private List<String> tags;
    private Material scene;
    private Normal conf;
    private float thumbTime;
    private String sceneCode;

    private List<VideoClip> cameraClips;
    private SerObjects.SerRect cameraRectSize;
    private String clipVideoPath;
    private float[] clipTimePoints;
    private SerObjects.SerMatrix clipMatrix;
    private VideoClip sceneVideo;
    private Integer eventId;
    private String sceneName;

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Material getScene() {
        return scene;
    }

    public void setScene(Material scene) {
        this.scene = scene;
    }

    public Normal getConf() {
        return conf;
    }

    public void setConf(Normal conf) {
        this.conf = conf;
    }

    public float getThumbTime() {
        return thumbTime;
    }

    public void setThumbTime(float thumbTime) {
        this.thumbTime = thumbTime;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public List<VideoClip> getCameraClips() {
        return cameraClips;
    }

    public void setCameraClips(List<VideoClip> cameraClips) {
        this.cameraClips = cameraClips;
    }

    /**
     * Unwraps the stored SerRect, or returns null when none was set.
     */
    public Rect getCameraRectSize() {
        return cameraRectSize == null ? null : cameraRectSize.getRect();
    }

    /**
     * A null argument clears the stored rect; any other Rect is wrapped in a SerRect so the holder
     * stays serializable.
     */
    public void setCameraRectSize(Rect cameraRectSize) {
        if (cameraRectSize == null) {
            this.cameraRectSize = null;
        } else {
            this.cameraRectSize = new SerObjects.SerRect(cameraRectSize);
        }
    }

    public String getClipVideoPath() {
        return clipVideoPath;
    }

    public void setClipVideoPath(String clipVideoPath) {
        this.clipVideoPath = clipVideoPath;
    }

    public float[] getClipTimePoints() {
        return clipTimePoints;
    }

    public void setClipTimePoints(float[] clipTimePoints) {
        this.clipTimePoints = clipTimePoints;
    }

    /**
     * Unwraps the stored SerMatrix, or returns null when none was set.
     */
    public Matrix getClipMatrix() {
        return clipMatrix == null ? null : clipMatrix.getMatrix();
    }

    /**
     * A null argument clears the stored matrix; any other Matrix is wrapped in a SerMatrix for
     * serialization.
     */
    public void setClipMatrix(Matrix clipMatrix) {
        if (clipMatrix == null) {
            this.clipMatrix = null;
        } else {
            this.clipMatrix = new SerObjects.SerMatrix(clipMatrix);
        }
    }

    public VideoClip getSceneVideo() {
        return sceneVideo;
    }

    public void setSceneVideo(VideoClip sceneVideo) {
        this.sceneVideo = sceneVideo;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
}
