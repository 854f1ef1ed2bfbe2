/*
 * Shows the folded comments for the host's slide in a panel with a close button and a fixed title.
 * The adapter is created in folder mode with the true flag and fills itself from
 * loadFolderComments. execute reloads the list when the panel is shown again or a sticky
 * CommentChangedEvent arrives. Its progress dialog appears only while this fragment is the host's
 * current one.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.activity.VideoCommentHostActivity;
import cn.galvivo.modules.topic.adapter.NewCommentForVideoAdapter;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import events.CommentChangedEvent;

public class VideoPlayWithCommentFolderFragment extends BaseFragment implements View.OnClickListener, ActionCallback {
    public ImageView closeButton;
    public RecyclerView recyclerView;

    public NewCommentForVideoAdapter adapter;
    public MyLinearLayoutManager layoutManager;

    public VideoCommentHostActivity activity;
    public CustomProgressDialog progressDialog;

    public TextView titleView;

    public VideoPlayWithCommentFolderFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (VideoCommentHostActivity) getActivity();
        // The extra true argument builds the adapter in the mode whose list is filled by
        // loadFolderComments.
        adapter = new NewCommentForVideoAdapter(activity, activity.slideId.intValue(), true);
        adapter.setListener(activity);
        adapter.loadFolderComments();
        layoutManager = new MyLinearLayoutManager(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(cn.galvivo.R.layout.fragment_video_all_folder, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sticky event delivered during registration reaches execute while adapter is still
        // null, so no load happens then.
        EventBus.getDefault().register(this);
    }

    /**
     * Before onActivityCreated the adapter is null, and the keyword is silently dropped.
     */
    public void filterComments(String keyword) {
        if (adapter != null) {
            adapter.submitComment(keyword);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d("VideoPlayWithCommentFolderFragment", "onHiddenChanged" + hidden);
        // Each time the panel becomes visible again, the folded comments reload.
        if (!hidden) {
            execute();
        }
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.title);
        titleView.setText("折叠评论");
        recyclerView = view.findViewById(cn.galvivo.R.id.recyclerView);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Closing only hands back to the host and logs no event of its own, apart from the
                // click tracking below.
                activity.onBackPressed();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshData(CommentChangedEvent event) {
        execute();
    }

    /**
     * Shows the dialog only when this fragment is in front, and a timer closes it after 5000 ms.
     * The reload itself runs whenever the adapter exists.
     */
    @Override
    public void execute() {
        if (adapter != null) {
            if (this == activity.getCurrentShowFragment()) {
                if (null == progressDialog) {
                    progressDialog = AppUtil.showProgressDialog(activity, "正在加载中...");
                } else {
                    progressDialog.show();
                }

                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);
                    }
                }, 5000);
            }
            adapter.loadFolderComments();
        }
    }


    /**
     * Lets the host close the loading dialog before the 5000 ms timer does.
     */
    public void dismissProgress() {
        AppUtil.safeDismiss(progressDialog);
    }
}
