package cn.galvivo.modules.main.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.listener.XBaseViewListener;
import cn.galvivo.util.AppUtil;


/** Reports the digest banner's exposure twice a second while the page is started. */
class ExposureTask implements Runnable {
    private final SubLiveDigestFragment fragment;

    ExposureTask(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.reportBannerExposure();
        fragment.handler.postDelayed(this, 500);
    }
}

/** Hides the tip bar once it has slid up. */
class TipAnimatorListener extends AnimatorListenerAdapter {
    private final SubLiveDigestFragment fragment;

    TipAnimatorListener(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.tipText.setVisibility(View.GONE);
    }
}

/** 3 dp below and left of each room of the digest list. */
class DigestItemDecoration extends RecyclerView.ItemDecoration {
    DigestItemDecoration(SubLiveDigestFragment fragment) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = AppUtil.dp2px(3);
        outRect.left = AppUtil.dp2px(3);
    }
}

/** 3 dp below and left of each room of the newest list. */
class NewItemDecoration extends DigestItemDecoration {
    NewItemDecoration(SubLiveDigestFragment fragment) {
        super(fragment);
    }
}

/** The switch on the digest list's header: shows the newest list, loading it the first time. */
class DigestBannerClickListener implements View.OnClickListener {
    private final SubLiveDigestFragment fragment;

    DigestBannerClickListener(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.digestMode = false;
        ShowList.show(fragment.newListView, fragment.digestListView);
    }
}

/** The switch on the newest list's header: back to the digest list. */
class NewBannerClickListener implements View.OnClickListener {
    private final SubLiveDigestFragment fragment;

    NewBannerClickListener(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.digestMode = true;
        ShowList.show(fragment.digestListView, fragment.newListView);
    }
}

final class ShowList {
    private ShowList() {
    }

    static void show(XBaseView shown, XBaseView hidden) {
        hidden.setVisibility(View.GONE);
        shown.setVisibility(View.VISIBLE);
        if ((shown.getData() == null || shown.getData().isEmpty()) && !shown.isRefreshing()) {
            shown.autoRefresh();
        }
    }
}

/** The digest list at rest: the followed hosts show again and the banner's exposure is reported. */
class DigestScrollListener extends RecyclerView.OnScrollListener {
    private final SubLiveDigestFragment fragment;

    DigestScrollListener(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.digestMode) {
            fragment.followedView.start();
            fragment.reportBannerExposure();
        }
    }
}

/** The newest list at rest: the followed hosts show again. */
class NewScrollListener extends RecyclerView.OnScrollListener {
    private final SubLiveDigestFragment fragment;

    NewScrollListener(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !fragment.digestMode) {
            fragment.followedView.start();
        }
    }
}

/** The digest list moving down: its banner stops and the followed hosts hide. */
class DigestListener implements XBaseViewListener {
    private final SubLiveDigestFragment fragment;

    DigestListener(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMove(boolean moveTop) {
        if (moveTop)
            return;
        fragment.digestBanner.pause();
        fragment.followedView.stop();
    }
}

/** The newest list moving down: its banner stops and the followed hosts hide. */
class DigestLoadListener implements XBaseViewListener {
    private final SubLiveDigestFragment fragment;

    DigestLoadListener(SubLiveDigestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMove(boolean moveTop) {
        if (moveTop)
            return;
        fragment.newBanner.pause();
        fragment.followedView.stop();
    }
}
