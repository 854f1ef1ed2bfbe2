/*
 * Shows a full-screen form where the user picks a feedback reason and, for the "other" reason,
 * types up to 200 characters, then sends the choice to a feedback endpoint. onCreate reads an
 * optional "info" bundle that sets the orientation and supplies identifiers sent with the report,
 * then wires the radio group, close view and submit view. The checked radio button sets
 * feedbackType, which must be non-zero before submit will act. Submitting builds a parameter map
 * and hands an HttpRequest to the shared HttpClient, whose callback closes the screen. Orientation
 * requests are skipped on API 26 for translucent or floating windows.
 */
package com.milavex.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.milavex.sdk.MilaVexSdk;
import com.milavex.sdk.R;
import com.milavex.sdk.support.DeviceIdentity;
import com.milavex.sdk.support.ErrorResult;
import com.milavex.sdk.support.FeedbackRequest;
import com.milavex.sdk.support.HttpClient;
import com.milavex.sdk.support.HttpManager;
import com.milavex.sdk.support.HttpRequest;
import com.milavex.sdk.support.Logger;
import com.milavex.sdk.support.OrientationUtils;
import com.milavex.sdk.support.UserIdHolder;
import com.milavex.sdk.support.UserState;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackAct extends Activity {
    private EditText contentInput;
    private TextView hintView;
    private TextView submitButton;
    /**
     * Zero means no reason has been chosen yet; the radio listener sets 1 to 10.
     */
    private int feedbackType = 0;
    /**
     * Once set to true by the first accepted submit it is not reset, so later taps return early
     * and cannot send a duplicate report.
     */
    private boolean submitting = false;
    /**
     * Optional extras from the launching intent; may be null, in which case portrait is used and
     * no identifier fields are sent.
     */
    private Bundle infoBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            OrientationUtils.fixOrientation(this);
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            infoBundle = getIntent().getBundleExtra("info");
            // Same API 26 translucent or floating guard as the setRequestedOrientation override
            // below; these calls go to super directly, so the guard is repeated here.
            if(!(Build.VERSION.SDK_INT == 26 && OrientationUtils.isTranslucentOrFloating(this))) {
                if (infoBundle != null && !infoBundle.getBoolean("isPort")) {
                    //강제로 가로방향 불러올때
                    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    // Also reached when no "info" bundle was passed.
                    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
            setContentView(R.layout.milavex_layout_feedback);
            RadioGroup rg = findViewById(R.id.fb_rg);
            contentInput = findViewById(R.id.feedback_content);
            InputFilter[] filterArray = new InputFilter[1];
            // Caps input at 200 characters, matching the "/200" counter shown by the watcher
            // below.
            filterArray[0] = new InputFilter.LengthFilter(200);
            contentInput.setFilters(filterArray);
            contentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, 57 typed characters show "57/200". hintView is looked up a few
                    // lines below, but this only runs on later edits, after it has been set.
                    int len = s.length();
                    hintView.setText(len+"/200");
                }
            });
            hintView = findViewById(R.id.inputHint);
            submitButton = findViewById(R.id.feedback_submit);
            // A dimmed text color and outlined background mark the button as inactive until a
            // reason is checked, when the radio listener switches both.
            int textColor = 0x33333333;
            submitButton.setTextColor(textColor);
            submitButton.setBackground(getResources().getDrawable(R.drawable.milavex_whitebg_stroke33));
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Collapses the text box only if it is open and a reason other than "other"
                    // was picked, so switching between fixed reasons does not re-run the hide
                    // animation.
                    if (contentInput.getVisibility() == View.VISIBLE && checkedId != R.id.fb_rb_other) {
                        animateInputBox(false);
                    }
                    submitButton.setTextColor(0xFFFFFFFF);

                    submitButton.setBackground(getResources().getDrawable(R.drawable.milavex_shape_cta_bt));
                    // Looked up only for the debug log line below.
                    RadioButton rbn = findViewById(checkedId);
                    if (checkedId == R.id.fb_rb_close) {
                        setFeedbackType(1);
                    } else if (checkedId == R.id.fb_rb_show_exception) {
                        setFeedbackType(2);
                    } else if (checkedId == R.id.fb_rb_uninterested) {
                        setFeedbackType(3);
                    } else if (checkedId == R.id.fb_rb_jump) {
                        setFeedbackType(4);
                    } else if (checkedId == R.id.fb_rb_illegal) {
                        setFeedbackType(5);
                    } else if (checkedId == R.id.fb_rb_vulgar) {
                        setFeedbackType(6);
                    } else if (checkedId == R.id.fb_rb_click) {
                        setFeedbackType(7);
                    } else if (checkedId == R.id.fb_rb_sham) {
                        setFeedbackType(8);
                    } else if (checkedId == R.id.fb_rb_copy) {
                        setFeedbackType(9);
                    } else if (checkedId == R.id.fb_rb_other) {
                        // Only the "other" reason opens the free-text box.
                        setFeedbackType(10);
                        animateInputBox(true);
                    }
                    Logger.debug("---FeedBackAct onCheckedChanged " + feedbackType + " " + rbn.getText().toString());
                    SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId);
                }
            });
            findViewById(R.id.feddback_close).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    try {
                        // Ignores repeat taps while a request is in flight or after one was sent.
                        if (submitting) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        // No reason checked yet: shows a short toast and sends nothing.
                        if (feedbackType == 0) {
                            Toast.makeText(FeedBackAct.this, "请先选择反馈原因", Toast.LENGTH_SHORT).show();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }

                        submitting = true;
                        HashMap<String, Object> params = new HashMap<>();
                        String id = DeviceIdentity.getInstance().getDeviceId();
                        // Falls back to the device id when no user id is held.
                        params.put("uid", !TextUtils.isEmpty(UserIdHolder.getUserId()) ? UserIdHolder.getUserId() : id);
                        params.put("apid", MilaVexSdk.getInstance().getAppId());
                        params.put("ft", feedbackType);
                        // The detail text is sent only when non-empty; text typed before switching
                        // away from "other" is still sent, since hiding the box does not clear it.
                        if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                            params.put("det", contentInput.getText().toString());
                        }
                        if(infoBundle != null) {
                            // Missing keys in the bundle give null values in the map.
                            params.put("lid", infoBundle.getString("lid"));
                            params.put("sid", infoBundle.getString("sid"));
                            params.put("crid", infoBundle.getString("crid"));
                            params.put("adType", infoBundle.getString("adType"));
                        }
                        params.put("isNew", UserState.getInstance().isNewUser());
                        try {
                            // Sent as latitude and longitude joined by an underscore, for example
                            // 31.2 and 121.5 give "31.2_121.5"; if any step in the chain throws,
                            // the catch below skips it and "loc" is left out.
                            params.put("loc",
                                    MilaVexSdk.getInstance().getSdkConfig().customController.getLocation().getLatitude() + "_" +
                                            MilaVexSdk.getInstance().getSdkConfig().customController.getLocation().getLongitude()
                            );
                        } catch (Exception e) {

                        }
                        String url = UserState.getInstance().getBaseUrl() + "/sdk/feedback";
                        FeedbackRequest.FeedbackCallback callback = new FeedbackRequest.FeedbackCallback() {
                            @Override
                            public void onSuccess(JSONObject resp) {
                                try {
                                    Toast.makeText(MilaVexSdk.getInstance().getContext(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
                                    // Closes the form after thanking the user; the toast uses the
                                    // SDK context so it can outlive this activity.
                                    FeedBackAct.this.finish();
                                } catch (Exception e) {
                                    Logger.error("------FeedbackRequest--onSuccess e" + e.getMessage());
                                }
                            }

                            @Override
                            public void onError(ErrorResult errorResult) {
                                // A failed send also closes the form, with no message shown.
                                FeedBackAct.this.finish();
                            }
                        };
                        HttpRequest request = new HttpRequest(url, params, callback);
                        HttpClient client = HttpManager.getClient();
                        // With no client available nothing is sent, and the submitting flag stays
                        // set.
                        if (client != null) {
                            client.execute(request);
                        }
                    } catch (Exception e) {

                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }catch (Throwable t){
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to the push tracking helper after the framework has handled it.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            // leave the orientation unchanged on API 26 for translucent or floating windows
            if (Build.VERSION.SDK_INT == 26 && OrientationUtils.isTranslucentOrFloating(this)) {
                return;
            }
            // Any Throwable from the check or the framework call is logged instead of propagating.
            super.setRequestedOrientation(requestedOrientation);
        } catch (Throwable e) {
            Logger.error("setRequestedOrientation error: ", e);
        }
    }

    private void setFeedbackType(int type) {
        feedbackType = type;
    }

    private void animateInputBox(boolean show) {
        // Pivot is in pixels: growing from 0 keeps the top edge fixed, while shrinking uses 1.
        contentInput.setPivotY(show ? 0 : 1);
        // Start scale is the opposite of the target, so showing grows from flat and hiding shrinks
        // from full height.
        contentInput.setScaleY(show ? 0 : 1);
        // Made visible even when hiding so the shrink animation can be seen; the end action sets
        // GONE.
        contentInput.setVisibility(View.VISIBLE);
        // The counter appears or disappears at once rather than animating with the box.
        hintView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentInput.animate()
                .scaleY(show ? 1 : 0)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            // Focus is requested only after the grow animation finishes.
                            contentInput.requestFocus();
                            // Posted so the box's height is measured after layout before the
                            // offset is computed.
                            contentInput.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Offset is the window's height attribute minus the box
                                    // height, for example 1000 and 200 give 800, so the box slides
                                    // up 800 pixels over 200 ms.
                                    int scrollA = getWindow().getAttributes().height - contentInput.getHeight();
                                    contentInput.animate()
                                            .translationY(-scrollA)
                                            .setDuration(200)
                                            .setInterpolator(new AccelerateDecelerateInterpolator())
                                            .start();
                                }
                            });
                        } else {
                            contentInput.clearFocus();
                            contentInput.setVisibility(View.GONE);
                            // Resets the upward shift so the next show starts from the box's
                            // normal position.
                            contentInput.setTranslationY(0);
                        }
                    }
                }).start();
    }
}
