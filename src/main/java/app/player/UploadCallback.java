/*
 * Callbacks for sharing a slide and reporting video upload progress and final result.
 */
package app.player;

import cn.galvivo.ormlite.model.Slide;

public interface UploadCallback {

    void doShare(Slide slide);

    void upLoadVideoFinish(boolean success, boolean isAutoUpload, String slideId);

    void upLoadVideoProgress(int percentage);
}
