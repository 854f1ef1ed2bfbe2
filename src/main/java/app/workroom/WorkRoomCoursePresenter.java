/*
 * Fetches the work room course list for a user and course type through the API service and passes
 * it to a CourseListView. The request runs on the RxJava io scheduler and results arrive on the
 * Android main thread, so the view callback can update the UI.
 */
package app.workroom;

import cn.galvivo.modules.workroom.bean.WorkRoomCourseListBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import api.ApiClient;

/**
 * Loads the work room course list and hands it to the view.
 */

public class WorkRoomCoursePresenter {
    public CourseListView view;
    public static String tag = "WorkRoomCourseListPresenter";

    public interface CourseListView {
        void onCourseListLoaded(WorkRoomCourseListBean bean);
    }

    public WorkRoomCoursePresenter(CourseListView view) {
        this.view = view;
    }
    /**
     * Only a response with state 200 and non-null data reaches the view, and only while a view is
     * set. Errors are just logged and other responses are dropped, so the view gets no callback
     * when loading fails.
     */
    public void loadCourseList(String uid, String type){
        ApiClient.getInstance().getOrCreateApiService().getWorkroomCourses(uid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<WorkRoomCourseListBean>>(){
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<WorkRoomCourseListBean> workRoomCourseListBeanBaseResponse) {
                        if(workRoomCourseListBeanBaseResponse.state == 200 && workRoomCourseListBeanBaseResponse.data != null){
                            LogUtil.d(tag, "getWorkRommCourseList");
                            if(view != null)
                                view.onCourseListLoaded(workRoomCourseListBeanBaseResponse.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(tag, "getWorkRommCourseList onError");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
