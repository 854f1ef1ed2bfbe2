package cn.galvivo.bean;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.galvivo.module_publish.utils.SerObjects;
import cn.galvivo.server.bean.film.StudioPhoto;

import java.io.File;
import java.io.Serializable;

/**
 * A photo of an album being made: the cached copy of the picked image (origPath), the image it was
 * picked from (checkPath), its size, the square framing (stdSquareMatrix over the cropped square
 * size) and the small square image saved from it. Kept with the album's draft, so it is
 * Serializable (rects and the matrix are held in serializable form).
 */
public class Photo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String origPath;
    private String checkPath;
    private int[] origSize;
    private float[] faceRectRatio;
    private int[] cropedSquareSize;
    private SerObjects.SerMatrix stdSquareMatrix;
    private StudioPhoto studioPhotoRef;
    // The rotation ShortFilmConverter carries into the converted draft
    private int rotate;

    public Photo(String origPath, String id) {
        this.origPath = origPath;
        this.id = id;
    }

    public String getOrigPath() {
        return origPath;
    }

    public void setOrigPath(String origPath) {
        this.origPath = origPath;
    }

    public String getCheckPath() {
        return checkPath;
    }

    public void setCheckPath(String checkPath) {
        this.checkPath = checkPath;
    }

    public void setOrigSize(Rect size) {
        origSize = size == null ? null : new int[]{size.left, size.top, size.right, size.bottom};
    }

    public void setFaceRectRatio(RectF ratio) {
        faceRectRatio = ratio == null ? null : new float[]{ratio.left, ratio.top, ratio.right, ratio.bottom};
    }

    public Rect getCropedSquareSize() {
        return cropedSquareSize == null ? null
                : new Rect(cropedSquareSize[0], cropedSquareSize[1], cropedSquareSize[2], cropedSquareSize[3]);
    }

    public void setCropedSquareSize(Rect size) {
        cropedSquareSize = size == null ? null : new int[]{size.left, size.top, size.right, size.bottom};
    }

    public Matrix getStdSquareMatrix() {
        return stdSquareMatrix == null ? null : stdSquareMatrix.getMatrix();
    }

    public void setStdSquareMatrix(Matrix matrix) {
        stdSquareMatrix = matrix == null ? null : new SerObjects.SerMatrix(matrix);
    }

    /** The small square image, beside the cached photo and named by this photo's id. */
    public String getCropedSquarePath() {
        return new File(origPath).getParent() + "/" + id + "_square.jpg";
    }

    public void setStudioPhotoRef(StudioPhoto studioPhoto) {
        this.studioPhotoRef = studioPhoto;
    }

    public int getRotate() {
        return rotate;
    }
}
