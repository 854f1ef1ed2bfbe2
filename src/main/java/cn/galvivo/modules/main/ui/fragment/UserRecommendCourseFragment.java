/*
 * Shows a user's recommended courses as a list inside a fragment. The factory stores the user id
 * in the arguments, onCreate reads it back, and onCreateView inflates the layout, finds the
 * RecyclerView and starts the request. The Retrofit callback then builds the adapter from the
 * response. The request runs again each time the view is created, and the list is filled only once
 * a valid response arrives.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.UserRecommendCourseBean;
import cn.galvivo.modules.main.ui.adapter.UserRecommendCourseAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

@SensorsDataFragmentTitle(title = "推荐课程")
public class UserRecommendCourseFragment extends BaseFragment {

    public Context context;
    public int userId;
    public RecyclerView recyclerView;
    public UserRecommendCourseAdapter adapter;
    /**
     * The id goes into the arguments Bundle under "user_id", the same key onCreate reads, so the
     * system can restore it when it recreates the fragment.
     */
    public static UserRecommendCourseFragment newInstance(int uid) {

        Bundle args = new Bundle();
        args.putInt("user_id", uid);

        UserRecommendCourseFragment mFragment = new UserRecommendCourseFragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, userId keeps its default of 0, and the request is sent with
        // 0.
        if (getArguments() != null) {
            userId = getArguments().getInt("user_id");
        }
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_recommend_course, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);

        // This call must come after findViewById, because the callback writes into recyclerView.
        loadRecommendCourses();
        return view;
    }

    /**
     * 获取推荐课程
     */
    public final void loadRecommendCourses() {
        // enqueue runs the call off the main thread, and on Android Retrofit delivers the callback
        // on the main thread, so the callback can touch views.
        ApiClient.getInstance().getApiService().getRecommendCourse(userId).enqueue(new Callback<BaseResponse<UserRecommendCourseBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserRecommendCourseBean>> call, Response<BaseResponse<UserRecommendCourseBean>> response) {
                // All four checks must pass. A state other than 200, a null body, null data or a
                // null course list leaves the list with no adapter.
                if (response.body() != null
                        && response.body().state == 200
                        && response.body().data != null
                        && response.body().data.getPgc_courses()!=null){
                    LogUtil.log("UserRecommendCourseF---", "myLoadData, data = " + response.body().data);
                    // Each successful load creates a new adapter and layout manager, replacing any
                    // set by an earlier load.
                    adapter = new UserRecommendCourseAdapter(context, response.body().data.getPgc_courses(),userId);
                    recyclerView.setLayoutManager(new MyLinearLayoutManager(context, 1, false));
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserRecommendCourseBean>> call, Throwable t) {

            }
        });
    }
}
