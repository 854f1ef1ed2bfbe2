/*
 * Shows the full comment list for the host's slide as a panel that can be closed with a button or
 * by dragging. Views are found in onViewCreated, and the adapter is built in onActivityCreated
 * once the host is known. The adapter loads comments in "desc" order. execute reloads the list
 * whenever the panel is shown again or a CommentChangedEvent arrives. It shows a progress dialog
 * only while this fragment is the host's current one.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.policy.DragTouchListener;

import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.activity.VideoCommentHostActivity;
import cn.galvivo.modules.main.ui.views.NestRecyclerView;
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

public class VideoPlayWithCommentAllFragment extends BaseFragment implements View.OnClickListener, DragTouchListener.DismissListener, ActionCallback, NestRecyclerView.OnDragFinishListener {
    public ImageView closeButton;
    public NestRecyclerView recyclerView;
    public ViewGroup rootView;

    public NewCommentForVideoAdapter adapter;
    public MyLinearLayoutManager layoutManager;

    public VideoCommentHostActivity activity;
    public CustomProgressDialog progressDialog;

    public VideoPlayWithCommentAllFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host has to be a VideoCommentHostActivity. Its slideId picks which comments load,
        // and it also listens to the adapter.
        activity = (VideoCommentHostActivity) getActivity();
        adapter = new NewCommentForVideoAdapter(activity, activity.slideId.intValue());
        adapter.setListener(activity);
        adapter.loadComments(false, "desc");
        layoutManager = new MyLinearLayoutManager(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(cn.galvivo.R.layout.fragment_video_all, null);
        // A drag on the root view ends in onDismiss, which closes the panel.
        rootView.setOnTouchListener(new DragTouchListener(this, rootView));
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is sticky, so an event posted earlier is delivered right away. At that
        // point adapter is still null, so execute does nothing.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d("VideoPlayWithCommentAllFragment", "onHiddenChanged" + hidden);
        // Each time the panel becomes visible again, the comments reload.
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
        recyclerView = view.findViewById(cn.galvivo.R.id.recyclerView);

        // Deferred with post so that the drag target is set after the root view has been attached
        // and the recyclerView has been found.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setTarget(rootView, VideoPlayWithCommentAllFragment.this);
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Logs a close event before the host handles back. The drag dismiss logs a
                // different id.
                activity.sendEvent1(52109017);
                activity.onBackPressed();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDismiss() {
        activity.sendEvent1(52109018);
        activity.onBackPressed();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshData(CommentChangedEvent event) {
        execute();
    }

    /**
     * Passes the keyword to the adapter's submitComment. Unlike the folder fragment there is no
     * null check, so the adapter must already exist.
     */
    public void filterComments(String keyword) {
        adapter.submitComment(keyword);
    }

    /**
     * Does nothing until onActivityCreated has built the adapter. The dialog is reused, and a
     * timer closes it after 5000 ms.
     */
    @Override
    public void execute() {
        if (adapter != null) {
            if (activity.getCurrentShowFragment() == this) {
                if (null == progressDialog) {
                    progressDialog = AppUtil.showProgressDialog(activity, "正在加载中");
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
            adapter.loadComments(false, "desc");
        }


    }


    /**
     * Lets the host close the loading dialog before the timer does.
     */
    public void dismissProgress() {
        AppUtil.safeDismiss(progressDialog);
    }
}
