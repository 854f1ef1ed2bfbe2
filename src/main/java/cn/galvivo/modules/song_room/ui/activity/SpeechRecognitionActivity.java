/*
 * Runs a speech-to-text screen. The begin button asks for microphone permission; once it is
 * granted, resetToIdle shows the recording view and, 500 ms later, startRecognizer opens a
 * recognizer with the cached token and schedules a timeout of recogLimit seconds. The recognizer
 * callbacks only post messages to mHandler, which owns the recognizing flag and switches the UI to
 * the result view, the retry view or, on timeout, the loading spinner. The token, its expiry and
 * the limit are read from preferences at creation and fetched again in the background when expired
 * or after one failure code. Confirming hands the shown text back to the caller and closes.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ktv.KtvApi;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.song_room.model.bean.SpeechRecogResult;
import cn.galvivo.modules.song_room.model.bean.SpeechRecogToken;
import cn.galvivo.modules.song_room.model.event.KtvDisbandEvent;
import cn.galvivo.modules.song_room.model.event.SpeechRecogEvent;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.alibaba.idst.util.NlsClient;
import com.alibaba.idst.util.SpeechRecognizerWithRecorder;
import com.alibaba.idst.util.SpeechRecognizerWithRecorderCallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import json.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class SpeechRecognitionActivity extends BaseActivity implements SpeechRecognizerWithRecorderCallback, View.OnClickListener {
    public String tag = "SpeechRecognitionActivityTest";

    public LinearLayout layoutListening, layoutRetry, layoutResult;
    public TextView mResultText, mBtnBegin, mBtnRestart, mBtnStop, mBtnCancel, mBtnConfirm;
    public ImageView mBtnClose;

    public String appKey = "YOUR_NLS_APP_KEY";
    public String recogToken;
    /**
     * Expiry in epoch seconds, compared against System.currentTimeMillis() / 1000; it is 0 when
     * nothing is stored, which forces a fetch at creation.
     */
    public long tokenExpire;
    /**
     * Recording limit in seconds, 10 by default; startRecognizer turns it into the MSG_TIMEOUT
     * delay, so 10 becomes 10000 ms.
     */
    public int recogLimit;

    public final int MSG_RECOGNIZED = 0;  // 识别返回消息
    public final int MSG_STARTED = 1;  // 识别开始消息
    public final int MSG_FAILED = 2;  // 识别返回错误
    public final int MSG_TIMEOUT = 3;  // 限时结束识别

    public Handler mHandler;

    public NlsClient nlsClient;
    public SpeechRecognizerWithRecorder recognizer;

    /**
     * Set by startRecognizer and cleared by a result, a failure or a handled timeout, so a timeout
     * arriving after either callback is ignored.
     */
    public boolean recognizing;  // 当前是否在语音录制识别中

    public ImageView loadingIcon;
    public SVGAImageView micAnimView;

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, SpeechRecognitionActivity.class);
        context.startActivity(intent);
    }

    public SpeechRecognitionActivity() {
        // The no-argument Handler binds to the looper of the thread constructing the activity, so
        // every UI and state change below happens there rather than in the recognizer callbacks.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RECOGNIZED:  // 识别完成
                        recognizing = false;
                        // A JSON string that does not parse, has no payload or has empty result
                        // text all count as a failure and lead to the retry view.
                        SpeechRecogResult result = JsonUtil.fromJson((String) msg.obj, SpeechRecogResult.class);
                        if (result != null && result.payload != null && !ValidationUtils.isStringEmpty(result.payload.result)) {
                            showResult(result.payload.result);
                        } else {
                            showErrorState();
                        }
                        break;
                    case MSG_STARTED:
                        break;
                    case MSG_FAILED:  // 识别失败
                        recognizing = false;
                        showErrorState();
                        int resultCode = msg.arg1;
                        // The retry view is shown for every failure; only this code also refreshes
                        // the token, so a later attempt can use the new one.
                        if (resultCode == 40000001) {  // 权限 token 问题校正
                            fetchToken();
                        }
                        Log.e(tag, "recognizeFail: " + resultCode);
                        break;
                    case MSG_TIMEOUT:
                        // Fires recogLimit seconds after a start; if recognition is still running,
                        // startListening stops the recognizer and shows the spinner, and clearing
                        // the flag afterwards makes any repeat timeout a no-op.
                        if (recognizing) {
                            startListening();
                            recognizing = false;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_down_top_enter,R.anim.anim_original);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy; it lets a KtvDisbandEvent close this screen.
        EventBus.getDefault().register(this);

        setContentView(R.layout.ktx_activity_speech_recognition);
        initView();
        // Reads the cached token, starting a background fetch if it has expired; recording cannot
        // begin until the begin button is tapped, so the fetch usually has time to finish.
        loadPreferences();
        // startRecognizer relies on this client being created here before any click can reach it.
        nlsClient = new NlsClient();
    }

    public final void initView() {
        mResultText = findViewById(R.id.tv_result_text);
        loadingIcon = findViewById(R.id.beat_button1);
        layoutListening = findViewById(R.id.layout_listening_result);
        layoutRetry = findViewById(R.id.layout_retry);
        layoutResult = findViewById(R.id.layout_result);

        micAnimView = findViewById(R.id.speech_anim_view);

        mBtnBegin = findViewById(R.id.tv_btn_begin);
        mBtnBegin.setOnClickListener(this);
        mBtnRestart = findViewById(R.id.tv_btn_restart);
        mBtnRestart.setOnClickListener(this);
        mBtnStop = findViewById(R.id.tv_btn_stop);
        mBtnStop.setOnClickListener(this);
        mBtnCancel = findViewById(R.id.tv_btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm = findViewById(R.id.tv_btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnClose = findViewById(R.id.btn_retry_close);
        mBtnClose.setOnClickListener(this);
    }

    public final void requestMicrophonePermission() {
        ArrayList<PermissionBean> list = new ArrayList<>();
        list.add(new PermissionBean("MICROPHONE", mContext.getString(R.string.permission_audio_record), mContext.getString(R.string.audio_permission_des)));

        PermissionHelper.INSTANCE.request(mContext, list, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> granted, @NonNull List<String> deniedForever) {
                ToastUtils2.showShortToast(SpeechRecognitionActivity.this, "未授权，无法语音识别！");
            }

            @Override
            public void onGranted(@NonNull List<String> granted) {
                // Recording starts only through this grant path; on denial only a toast is shown
                // and the begin button stays visible.
                resetToIdle();
            }
        });
    }

    @Override
    public void onChannelClosed(String s, int i) {
        Log.d(tag, "OnChannelClosed " + i + "   " + s);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_retry_close:
                finish();  // 关闭页面
                break;
            case R.id.tv_btn_begin:
                requestMicrophonePermission();
                break;
            case R.id.tv_btn_restart:
                startListening();
                break;
            case R.id.tv_btn_stop:
            // Stop and cancel share one path, and onStopClicked restarts recording instead of
            // leaving the screen.
            case R.id.tv_btn_cancel:
                onStopClicked();
                break;
            case R.id.tv_btn_confirm:
                intent = new Intent();
                // Returns the text currently shown in the result view under the extra key
                // speech_text.
                intent.putExtra("speech_text", mResultText.getText().toString());  // 识别确认返回识别文本
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
        // Analytics tracking runs after every branch, including the ones that call finish.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        if (recognizer != null) {
            // The recognizer is stopped before its client is released.
            recognizer.stop();
        }
        if (nlsClient != null) {
            nlsClient.release();
        }
        // Drops the pending delayed startRecognizer runnable and any queued timeout, so neither
        // runs after the client is released.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KtvDisbandEvent event){
        finish();
    }

    @Override
    public void onRecognizedCompleted(String s, int i) {
        Log.d(tag, "onRecognizedCompleted: " + i + "   " + s);
        // Callbacks only package their data into messages; parsing and UI updates wait until
        // mHandler handles them.
        Message msg = mHandler.obtainMessage();
        msg.obj = s;
        msg.what = MSG_RECOGNIZED;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onRecognizedResultChanged(String s, int i) {
    }

    @Override
    public void onRecognizedStarted(String s, int i) {
        Log.d(tag, "onRecognizedStarted: " + i + "   " + s);
        mHandler.sendEmptyMessage(MSG_STARTED);
    }

    @Override
    public void onTaskFailed(String s, int i) {
        Log.d(tag, "onTaskFailed: " + i + "   " + s);
        Message msg = mHandler.obtainMessage();
        msg.arg1 = i;
        msg.what = MSG_FAILED;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onVoiceData(byte[] bytes, int i) {
    }

    @Override
    public void onVoiceVolume(int i) {
    }

    /**
     * loading 状态更新
     */
    public final void startListening() {
        // Stops the current recognizer; the spinner shown below stays until showResult or
        // showErrorState hides layoutListening.
        if (recognizer != null) {
            recognizer.stop();
        }
        micAnimView.setVisibility(View.GONE);
        mBtnRestart.setVisibility(View.GONE);
        mBtnStop.setVisibility(View.VISIBLE);
        layoutListening.setVisibility(View.VISIBLE);
        // Rotates about the point 12 dp right of and below the icon's top-left corner, one turn
        // per 1000 ms; a repeat count of -1 repeats without end.
        RotateAnimation animation = new RotateAnimation(0, 359f, AppUtil.dp2px(12f), AppUtil.dp2px(12f));
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        loadingIcon.startAnimation(animation);
        // Posts false here and true in resetToIdle, once for each switch between the loading view
        // and the recording view.
        EventBus.getDefault().post(new SpeechRecogEvent("", false));
    }

    public final void loadPreferences() {
        recogToken = MyPreference.INSTANCE.getAttributeString("ktv_recog_token", "");
        tokenExpire = MyPreference.INSTANCE.getAttributeLong("ktv_recog_expire", 0);
        recogLimit = MyPreference.INSTANCE.getAttributeInt("ktv_recog_limit", 10);
        Log.d(tag, "initPreferenceData: \n token :" + "***" + "\n mExpire :" + tokenExpire + "\n current :" + System.currentTimeMillis() / 1000L + "\n mLimit :" + recogLimit);

        // For example, with tokenExpire 0 (nothing stored) or any value below the current epoch
        // second, a new token is requested.
        if (tokenExpire < System.currentTimeMillis() / 1000L) {
            fetchToken();
        }
    }

    /**
     * 获取 token等识别信息
     */
    public final void fetchToken() {
        new AsyncTask<String, String, SpeechRecogToken>() {
            @Override
            public SpeechRecogToken doInBackground(String... params) {
                return KtvApi.getSpeechToken();
            }

            @Override
            public void onPostExecute(SpeechRecogToken speechRecogToken) {
                // A failed request leaves the previous token, expiry and limit in place, both in
                // memory and in preferences.
                if (speechRecogToken == null) {
                    return;
                }

                recogToken = speechRecogToken.token;
                tokenExpire = speechRecogToken.expire;
                recogLimit = speechRecogToken.limit;

                // Saved under the same keys that loadPreferences reads, so the next launch can
                // skip the fetch until the expiry passes.
                MyPreference.INSTANCE.setAttributeString("ktv_recog_token", recogToken);
                MyPreference.INSTANCE.setAttributeLong("ktv_recog_expire", tokenExpire);
                MyPreference.INSTANCE.setAttributeInt("ktv_recog_limit", recogLimit);
            }

        }.execute();
    }

    /**
     * 显示识别失败UI
     */
    public final void showErrorState() {
        micAnimView.setVisibility(View.GONE);
        layoutListening.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        layoutRetry.setVisibility(View.VISIBLE);
        // The stop button stays visible in the error view and leads back into recording through
        // onStopClicked.
        mBtnStop.setVisibility(View.VISIBLE);
    }

    /**
     * 显示识别结果
     */
    public final void showResult(String result) {
        layoutListening.setVisibility(View.GONE);
        mBtnStop.setVisibility(View.GONE);
        mResultText.setVisibility(View.VISIBLE);
        mResultText.setText(result);
        layoutResult.setVisibility(View.VISIBLE);
    }

    /**
     * 重新开始录音识别
     */
    public final void onStopClicked(){
        resetToIdle();
    }

    /**
     * 切换到录音界面，延时开始录音识别
     */
    public final void resetToIdle(){
        EventBus.getDefault().post(new SpeechRecogEvent("", true));
        // Hides every other state view so that only the microphone animation and the restart
        // button remain.
        layoutListening.setVisibility(View.GONE);
        layoutRetry.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        mBtnStop.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mBtnBegin.setVisibility(View.GONE);
        micAnimView.setVisibility(View.VISIBLE);
        mBtnRestart.setVisibility(View.VISIBLE);

        // The 500 ms gap lets the recording view appear before recognition starts; onDestroy
        // removes this runnable if the screen closes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecognizer();
            }
        }, 500);
    }

    /**
     * 开始录音识别
     */
    public final void startRecognizer() {
        // Each start builds a new recognizer and replaces the field, which is the instance that
        // startListening and onDestroy stop.
        recognizer = nlsClient.createRecognizerWithRecorder(this);
        recognizer.setToken(recogToken);
        recognizer.setAppkey(appKey);
        recognizer.enableIntermediateResult(false); // 不返回中间结果
        int ret = recognizer.start();
        recognizing = true;
        Log.d(tag, "startSpeechToText: " + ret);
        // Clearing any earlier timeout first leaves exactly one pending for the current attempt.
        mHandler.removeMessages(MSG_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, recogLimit * 1000);
    }
}
