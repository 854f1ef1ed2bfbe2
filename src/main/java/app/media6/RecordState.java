/*
 * Presenter that holds a static isRecording flag shared by the whole process, declared as a
 * CameraRecorder.RecordCallback.
 */
package app.media6;

import cn.galvivo.ui.view.camera.CameraRecorder;

import presenter.BasePresenter2;

public class RecordState extends BasePresenter2 implements CameraRecorder.RecordCallback {

    public static boolean isRecording;
}
