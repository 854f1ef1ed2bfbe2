package cn.galvivo.modules.song_room.ui.activity;

import android.app.Dialog;

import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;

import live.ktv.listener.CourseListener;

/**
 * The school course sheet's rows: a chosen course goes to the room's presenter, with the sheet
 * (closed once the choice is kept) and the scene the sheet was opened for.
 */
public class CourseChoiceListener implements CourseListener {

    public final KtvHomeActivity activity;
    public final Dialog dialog;
    public final int scene;

    public CourseChoiceListener(KtvHomeActivity activity, Dialog dialog, int scene) {
        this.activity = activity;
        this.dialog = dialog;
        this.scene = scene;
    }

    @Override
    public void onChooseCourseSuccess(KtvCourseBean.CourseInfo course) {
        KtvHomeActivity.getKtvPresenter(activity).chooseSchoolCourse(dialog, scene, course);
    }
}
