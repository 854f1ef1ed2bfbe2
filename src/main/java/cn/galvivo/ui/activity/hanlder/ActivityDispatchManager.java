package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.PostBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds, under an activity's act code, the listener that receives what that activity hands back.
 * Only the members that built callers use are here.
 */
public enum ActivityDispatchManager {

    INS;

    private final Map<String, Object> listeners = new HashMap<>();

    /**
     * Drops the listener kept under the code; a null or unknown code changes nothing.
     */
    public void removeDispatchListener(String actCode) {
        if (actCode == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(actCode);
        }
    }

    /**
     * Keeps listener under actCode: the activity started with that code (BaseActivity's
     * IntentActCodeKey) hands its result or its cancel to it through done/back.
     */
    public void setDispatchListener(String actCode, DispatchListener listener) {
        if (actCode == null) {
            return;
        }
        synchronized (listeners) {
            listeners.put(actCode, listener);
        }
    }

    /** Hands data to the listener kept under the activity's code; false when there is none. */
    public boolean done(BaseActivity activity, Object data) {
        DispatchListener listener = listenerOf(activity);
        if (listener == null) {
            return false;
        }
        listener.onResult(activity, data);
        return true;
    }

    /** Tells the listener kept under the activity's code that it was left; false when there is none. */
    public boolean back(BaseActivity activity) {
        DispatchListener listener = listenerOf(activity);
        if (listener == null) {
            return false;
        }
        listener.onCancel(activity);
        return true;
    }

    /**
     * Opens a post bar's screen: the first-commit cn.galvivo.ui.activity.PostDetailVideoActivity,
     * by name with the "post" extra it reads. requestCode 0 starts it without waiting for a result,
     * through PostActionHelper, which loads the bar first (a search result holds only part of it).
     */
    public void startPostActivity(Context context, PostBar post, int requestCode) {
        if (requestCode == 0) {
            new PostActionHelper(context).openPost(post.getIdInServer(), false, false);
            return;
        }
        Intent intent = new Intent().setClassName(context, "cn.galvivo.ui.activity.PostDetailVideoActivity");
        intent.putExtra("post", post);
        if (requestCode != 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /** The form PostBarOpener calls; no post screen reads whether a watermark tag opened it. */
    public void startPostActivity(Context context, PostBar post, int requestCode, boolean startedFromWaterMarkTag) {
        startPostActivity(context, post, requestCode);
    }

    private DispatchListener listenerOf(BaseActivity activity) {
        String actCode = activity.getActCode();
        if (actCode == null) {
            return null;
        }
        synchronized (listeners) {
            Object listener = listeners.get(actCode);
            return listener instanceof DispatchListener ? (DispatchListener) listener : null;
        }
    }

    /** What a started activity hands back; the listener decides when that activity finishes. */
    public interface DispatchListener {
        void onResult(BaseActivity activityFrom, Object data);

        void onCancel(BaseActivity activityFrom);
    }

    /**
     * The listener as the live and KTV rooms write it: either onResult/onCancel, or the names
     * onDone/onBack they pass on to.
     */
    public interface ActivityDispatchListener extends DispatchListener {
        @Override
        default void onResult(BaseActivity activityFrom, Object data) {
            onDone(activityFrom, data);
        }

        @Override
        default void onCancel(BaseActivity activityFrom) {
            onBack(activityFrom);
        }

        default void onDone(BaseActivity activityFrom, Object data) {
        }

        default void onBack(BaseActivity activityFrom) {
        }
    }
}
