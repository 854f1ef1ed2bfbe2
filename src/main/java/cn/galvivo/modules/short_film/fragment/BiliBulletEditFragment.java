/*
 * Shows a bottom-sheet dialog that edits one scenario's caption text and its effect, font and
 * color, and previews only that scenario. onCreateDialog inflates the layout, wires the feature
 * panel's effect, font and color callbacks, then runs setupEditor and setupPreview. The scenario
 * and scenarioIndex fields must be set before the dialog is created, or it dismisses itself at
 * once. Every edit writes straight into the shared scenario bean. reloadPreview serializes the
 * bean's data, pushes it to the FilmRenderManager singleton at scenarioIndex and restarts
 * playback. The isReleased flag, set once during teardown, stops later reloads and full-screen
 * exits from touching the released preview box.
 */
package cn.galvivo.modules.short_film.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.StatUtil;

import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.short_film.bean.TextSpecialEffectBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.modules.short_film.view.BilibulletFeatureView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.PinyinUtils;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import keyboard.KeyboardHeightHelper;

import java.util.Map;

import app.richtext.ScreenOrientation;
import app.richtext.ShortFilmJsonUtils;
import pelsario.FilmRenderManager;

/**
 * Implements FullScreenCallback so the preview box can report full-screen clicks, and
 * OnKeyListener so the back key can leave full screen before it closes the dialog.
 */
@SensorsDataFragmentTitle(title = "字幕编辑")
public class BiliBulletEditFragment extends BottomSheetDialogFragment
        implements BaseFilmPreviewBox.FullScreenCallback,
        DialogInterface.OnKeyListener {

    public final String TAG = BiliBulletEditFragment.class.getSimpleName();

    public View rootView, titleView;
    public BottomSheetBehavior<View> sheetBehavior;
    public BottomSheetBehavior.BottomSheetCallback sheetCallback;
    public Button btnReturn;
    public BaseFilmPreviewBox previewBox;
    public EditText etInput;
    /**
     * Caption text read from the scenario when the dialog is created. The keyboard-hide handler
     * compares the input with it and reloads the preview only when they differ. It is never
     * updated afterwards.
     */
    public String originalText = "";

    /**
     * progressDialog covers effect, font and color changes; previewLoadingDialog is shown while
     * the preview box prepares and is dismissed when it reports ready.
     */
    public CustomProgressDialog progressDialog, previewLoadingDialog;

    /**
     * The bean being edited. Every watcher and style callback changes it in place, so the caller
     * holding the same object sees the edits without any result being returned.
     */
    public LocalScenariosJSONBean scenario;
    public BilibulletFeatureView featureView;
    /**
     * When true, the next keyboard-hide event is consumed without applying the input.
     * onDestroyView sets it so a keyboard closing during teardown does not start a reload.
     */
    public boolean skipKeyboardHide;

    public KeyboardHeightHelper keyboardHelper;
    public boolean isFullScreen = false, isReleased = false;
    /**
     * Used as both the start and the end index of the preview, so exactly one scenario plays, and
     * as the slot that reloadPreview's render data is written to.
     */
    public int scenarioIndex = 0;


    /**
     * Picks the input layout by scenario type: "header" shows four fields bound to the header
     * data, "ae" hides every input and the feature panel, and any other type shows the single
     * caption field. Needs rootView, featureView and etInput from onCreateDialog, so it may only
     * run after the layout is inflated.
     */
    public void setupEditor() {
        if (rootView != null) {
            final FrameLayout flInputText = rootView.findViewById(2131363199);
            final LinearLayout llInputHeader = rootView.findViewById(2131365844);

            // The literal comes first in each comparison, so a null type does not throw here and
            // falls through to the last branch.
            if ("header".equals(scenario.type)) {
                llInputHeader.setVisibility(View.VISIBLE);
                flInputText.setVisibility(View.GONE);

                // The header layout opens on the font tab with the default panel hidden;
                // applyTextStyle writes nothing for a header, so an effect choice would only store
                // an index.
                featureView.hideDefaultPanel();
                featureView.switchTab(BilibulletFeatureView.TAB.Font);

                final EditText etTitle = llInputHeader.findViewById(2131363039);
                final EditText etSubTitle = llInputHeader.findViewById(2131363033);
                final EditText etAuthor = llInputHeader.findViewById(2131363005);
                final EditText etStar = llInputHeader.findViewById(2131363036);

                // The watchers below capture h and write into scenario.data directly. The fields
                // are filled before any watcher is attached, so the initial setText calls do not
                // rewrite the bean or recompute the English names.
                final LocalDataJSONBean h = scenario.data;
                etTitle.setText(h.title);
                etSubTitle.setText(h.sub_title);
                etAuthor.setText(h.author_zh);
                etStar.setText(h.star_zh);

                etTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        h.title = s.toString();
                        // An emptied title is replaced in the bean by a fixed default, while the
                        // field itself stays empty; deleting the last character of "A" leaves the
                        // field blank but h.title set to that default.
                        if (!ValidationUtils.isStringNotEmpty(h.title)) {
                            h.title = "我的示例音乐相册";
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            // Each header field that has a focus listener reports its own fixed
                            // event id the moment it gains focus, not when its text changes.
                            StatUtil.onEvent(20807);
                        }
                    }
                });

                etSubTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        h.sub_title = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                etSubTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            StatUtil.onEvent(20808);
                        }
                    }
                });

                etAuthor.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String v = s.toString();
                        h.author_zh = v;
                        // The English name is recomputed from the Chinese input on every
                        // keystroke, so author_zh and author_en always change together; the star
                        // fields below follow the same rule.
                        h.author_en = PinyinUtils.toPinyin(v, false, true);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                etStar.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String v = s.toString();
                        h.star_zh = v;
                        h.star_en = PinyinUtils.toPinyin(v, false, true);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else if ("ae".equals(scenario.type)) {
                llInputHeader.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the caption area's space in the layout, so the
                // preview does not shift for this type.
                flInputText.setVisibility(View.INVISIBLE);
                featureView.setVisibility(View.INVISIBLE);
            } else {
                llInputHeader.setVisibility(View.GONE);
                flInputText.setVisibility(View.VISIBLE);

                featureView.showDuangTab();
                featureView.switchTab(BilibulletFeatureView.TAB.Duang);
                // Caps the caption at 200 characters; a longer paste is cut to the first 200
                // before the watcher sees it.
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                etInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke only updates the bean; the preview is rebuilt later, when
                        // the keyboard hides.
                        updateScenarioText(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            StatUtil.onEvent(20809);
                        }
                    }
                });

            }

        }

        // Runs after the caption watcher is attached, so for caption-field types this prefill also
        // passes through updateScenarioText with the same text. It also runs for "header" and "ae"
        // types, where etInput is hidden and has no watcher.
        if (ValidationUtils.isStringNotEmpty(originalText)) {
            if (etInput != null) {
                etInput.setText(originalText);
            }
        }


    }

    /**
     * Registers the preview callbacks only; nothing plays yet. Playback starts when the surface
     * texture becomes available and calls reloadPreview, and the prepare callbacks show and
     * dismiss the loading dialog around that.
     */
    public final void setupPreview() {
        if (scenario != null) {
            if (previewBox != null) {
                previewBox.setOnFullScreenClickCallback(this);
                previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
                previewBox.setStartScenarioIndex(scenarioIndex);
                previewBox.setEndScenarioIndex(scenarioIndex);
                previewBox.setOnPrepareCallback(new BaseFilmPreviewBox.PrepareCallback() {
                    @Override
                    public void onPrepareInitCallback() {
                        AppUtil.safeShow(previewLoadingDialog);
                    }

                    @Override
                    public void onPrepareReadyCallback() {
                        AppUtil.safeDismiss(previewLoadingDialog);
                    }
                });
                previewBox.setOnSurfaceTextureListener(new BaseFilmPreviewBox.SurfaceTextureCallback() {
                    @Override
                    public void onSurfaceTextureAvailable() {
                        reloadPreview(scenario);
                    }

                    @Override
                    public void onSurfaceTextureDestroy() {
                    }
                });
            }
        }
    }


    /**
     * Rebuilds playback from the bean: stops and destroys the current preview, serializes
     * newData.data to JSON, hands it to the render manager for slot scenarioIndex, then plays that
     * one scenario again. Null data or a released fragment returns without touching the preview
     * box. Every style change, the keyboard-hide path and the surface callback go through here.
     */
    public final void reloadPreview(LocalScenariosJSONBean newData) {
        if (newData == null) return;
        if (isReleased) return;
        if (previewBox != null) {
            previewBox.stopPreview();
            previewBox.destroyPreview();
            // The whole data object is serialized on each reload, so every field edited so far,
            // not only the latest change, reaches the renderer.
            String jsonString = ShortFilmJsonUtils.toJsonString(newData.data);
            FilmRenderManager.getInstance().updateUserDataJson(jsonString, scenarioIndex);
            // The single-scenario range is set again on the freshly destroyed preview before play
            // is called.
            previewBox.setStartScenarioIndex(scenarioIndex);
            previewBox.setEndScenarioIndex(scenarioIndex);
            previewBox.play();
        }
    }


    /**
     * Routes caption text by type: "text" stores it on the data object itself, while "photo" and
     * "video" store it in the nested text object and skip silently when that object or the data is
     * null. Any other type leaves the bean unchanged.
     */
    public final void updateScenarioText(String v) {
        switch (scenario.type) {
            case "text":
                scenario.data.scenario_text = v;
                break;
            case "photo":
                if (scenario.data != null && scenario.data.text != null) {
                    scenario.data.text.content = v;
                }
                break;
            case "video":
                if (scenario.data != null && scenario.data.text != null) {
                    scenario.data.text.content = v;
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    /**
     * The branch is chosen from the field scenario's type while the values come from the argument;
     * its only caller passes the field itself. Returns null for other types or when a photo or
     * video scenario has no text object.
     */
    public final String getScenarioText(LocalScenariosJSONBean data) {
        switch (scenario.type) {
            case "text":
                return data.data.scenario_text;
            case "photo":
                if (data.data != null && data.data.text != null) {
                    return data.data.text.content;
                }
                break;
            case "video":
                if (data.data != null && data.data.text != null) {
                    return data.data.text.content;
                }
                break;
        }

        return null;
    }

    /**
     * 设置文字样式
     */
    public final void applyTextStyle(LocalScenariosJSONBean data, String styleValue, int select_index) {
        // The effect index is stored before the type check, so "text" and "header" scenarios keep
        // the selected index even though no style value is written for them.
        data.text_special_effect_index = select_index;
        switch (scenario.type) {
            case "photo":
                if (data.data != null && data.data.text != null) {
                    data.data.text.style = styleValue;
                }
                break;
            case "video":
                if (data.data != null && data.data.text != null) {
                    data.data.text.style = styleValue;
                }
                break;
        }
    }


    /**
     * 设置字幕字体
     */
    public final void applyTextFont(LocalScenariosJSONBean data, TextFontBean.Font font, int select_index) {
        // With no font or no config path, both values stay null and the assignments below clear
        // any font already on the bean. Otherwise the config map is loaded from the resolved local
        // path with ".gz" removed, so "fonts/a.json.gz" is read as "fonts/a.json".
        CloudFontInfo fontInfo = null;
        Map fontMap = null;
        if (font != null && font.config_path != null) {
            fontInfo = new CloudFontInfo(font.config_path, font.config_etag, font.cloud_code);
            fontMap = ShortFilmJsonUtils.loadJsonMap(FilePathUtil.resolvePath(font.config_path.replace(".gz", "")));
        }

        // Unlike the other apply methods this one branches on the argument's own type; "header"
        // and "text" put the font on the data object, "photo" and "video" on its nested text
        // object.
        switch (data.type) {
            case "header":
                data.data.font = fontMap;
                data.data.fontInfo = fontInfo;
                break;
            case "text":
                if (data.data != null) {
                    data.data.font = fontMap;
                    data.data.fontInfo = fontInfo;
                }
                break;
            case "photo":
                if (data.data != null && data.data.text != null) {
                    data.data.text.font = fontMap;
                    data.data.text.fontInfo = fontInfo;
                }
                break;
            case "video":
                if (data.data != null && data.data.text != null) {
                    data.data.text.font = fontMap;
                    data.data.text.fontInfo = fontInfo;
                }
                break;
        }
        // The index is stored for every type, including ones that matched no case above.
        data.text_font_index = select_index;
    }

    /**
     * 设置字幕颜色
     */
    public final void applyTextColor(LocalScenariosJSONBean data, Map v, int select_index) {

        // A null map clears the color on the matched target, which is how the "no color" choice
        // from onColorSelected is applied; the index is stored in every case.
        switch (scenario.type) {
            case "text":
                data.data.text_color = v;
                break;
            case "photo":
                if (data.data != null && data.data.text != null) {
                    data.data.text.text_color = v;
                }
                break;
            case "video":
                if (data.data != null && data.data.text != null) {
                    data.data.text.text_color = v;
                }
                break;
            case "header":
                if (data.data != null) {
                    data.data.text_color = v;
                }
                break;
        }
        data.text_color_index = select_index;
    }


    /**
     * Clears focus from the caption field and hides the soft keyboard from whatever view still
     * holds focus in the dialog window. Needs an attached context and dialog.
     */
    public final void hideTitleBar() {
        titleView.setVisibility(View.GONE);
        etInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (getDialog().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void showTitleBar() {
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnterFullScreenClick() {
        // The title bar and keyboard are removed before the dialog switches to full screen, and
        // the flag is set only after the switch so onKey can undo it.
        hideTitleBar();
        ScreenOrientation.INSTANCE.enterDialogFullscreen(this.getDialog(), requireActivity(), this.previewBox);
        isFullScreen = true;
    }

    @Override
    public void onExitFullScreenClick() {
        isFullScreen = false;
        showTitleBar();
        ScreenOrientation.INSTANCE.exitDialogFullscreen(this.getDialog(), requireActivity(), this.previewBox);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a scenario the fragment dismisses itself and returns a plain dialog;
        // sheetBehavior then stays null, which makes onStart return early.
        if (scenario == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        // Captured before setupEditor so it can prefill the caption field and later serve as the
        // keyboard-hide comparison baseline.
        originalText = getScenarioText(scenario);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), 2131951904);
        dialog.setOnKeyListener(this);

        rootView = View.inflate(getContext(), 2131558460, null);
        titleView = rootView.findViewById(R.id.title);
        featureView = rootView.findViewById(2131362224);
        btnReturn = rootView.findViewById(2131364159);
        previewBox = rootView.findViewById(2131366762);
        etInput = rootView.findViewById(2131363008);
        // Hiding the sheet does not close anything directly; the STATE_HIDDEN branch of the
        // callback set in onStart stops the preview and dismisses the fragment.
        btnReturn.setOnClickListener(v -> {
            StatUtil.onEvent(20806);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

        // ADJUST_PAN is set on the host activity's window, so it stays in effect for that activity
        // after this dialog closes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setContentView(rootView);
        // The sheet's parent view exists only after setContentView, so the behavior must be looked
        // up after that call.
        sheetBehavior = BottomSheetBehavior.from((View) rootView.getParent());

        featureView.setOnChangeListener(new BilibulletFeatureView.OnChangeListener() {
            @Override
            public void onEffectSelected(TextSpecialEffectBean effectBean, int selectIndex) {
                AppUtil.safeShow(progressDialog);
                if (progressDialog == null) {
                    progressDialog = AppUtil.getProgressDialog(getActivity(), "加载中...");
                }
                // A null effect falls back to the "marquee" style value.
                if (effectBean == null) {
                    applyTextStyle(scenario, "marquee", selectIndex);
                } else {
                    applyTextStyle(scenario, effectBean.value, selectIndex);
                }
                // The reload runs between show and dismiss on the same thread, so the dialog only
                // brackets that synchronous call.
                reloadPreview(scenario);
                AppUtil.safeDismiss(progressDialog);
            }

            @Override
            public void onFontSelected(TextFontBean.Font font, int selectIndex) {
                if (progressDialog == null) {
                    progressDialog = AppUtil.getProgressDialog(getActivity(), "加载中...");
                }
                AppUtil.safeShow(progressDialog);
                applyTextFont(scenario, font, selectIndex);
                reloadPreview(scenario);
                AppUtil.safeDismiss(progressDialog);
            }

            @Override
            public void onColorSelected(TextColorBean.Color color, int selectIndex) {
                if (progressDialog == null) {
                    progressDialog = AppUtil.getProgressDialog(getActivity(), "加载中...");
                }
                AppUtil.safeShow(progressDialog);
                // A null color clears the color instead of applying one.
                if (color == null) {
                    applyTextColor(scenario, null, selectIndex);
                } else {
                    applyTextColor(scenario, color.json_data, selectIndex);
                }
                reloadPreview(scenario);
                AppUtil.safeDismiss(progressDialog);
            }
        });

        // Both setup calls read the views inflated above and the scenario field, so they must stay
        // after inflation and the listener wiring.
        setupEditor();

        setupPreview();

        // Applies typed text when the keyboard closes. For example, with originalText "Hi" and
        // input "Hi!", closing the keyboard writes "Hi!" into the bean and reloads; unchanged
        // input reloads nothing. Because originalText is never updated, each later hide with
        // changed text reloads again.
        keyboardHelper = new KeyboardHeightHelper(getActivity());
        keyboardHelper.setKeyboardListener(new KeyboardHeightHelper.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                LogUtil.log("BiliBulletEditFragment", "keyBoardShow");
            }

            @Override
            public void onKeyboardHide(int height) {
                LogUtil.log("BiliBulletEditFragment", "keyBoardHide");
                if (BiliBulletEditFragment.this.isReleased) {
                    return;
                }
                if (BiliBulletEditFragment.this.skipKeyboardHide) {
                    BiliBulletEditFragment.this.skipKeyboardHide = false;
                    return;
                }
                String input = BiliBulletEditFragment.this.etInput.getText().toString();
                if (!input.equals(BiliBulletEditFragment.this.originalText)) {
                    updateScenarioText(input);
                    BiliBulletEditFragment.this.reloadPreview(BiliBulletEditFragment.this.scenario);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null only when onCreateDialog dismissed early for a missing scenario.
        if (sheetBehavior == null) {
            return;
        }

        if (previewLoadingDialog == null) {
            // Created and shown once per fragment; the prepare callbacks from setupPreview dismiss
            // it when the preview is ready.
            previewLoadingDialog = AppUtil.showProgressDialog(getActivity(), "加载中...");
            AppUtil.safeShow(previewLoadingDialog);
        }
        if (progressDialog == null) {
            // Only created here, not shown; the feature callbacks create one themselves only when
            // this is still null.
            progressDialog = AppUtil.getProgressDialog(getActivity(), "播放器准备中...");
        }


        // Combined with a peek height equal to the screen height, the collapsed state fills the
        // whole screen.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Reaching STATE_HIDDEN, whether by swipe or the return button, releases playback
                // before dismissing; every other state change only reports an event.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    previewBox.stopPreview();
                    previewBox.destroyPreview();
                    BiliBulletEditFragment.this.dismissAllowingStateLoss();
                } else {
                    StatUtil.onEvent(20813);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
        sheetBehavior.setPeekHeight(ScreenUtils.getScreenHeight());
        sheetBehavior.setBottomSheetCallback(sheetCallback);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on key-up of the back key and consumes it; the key-down and every other key
        // return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // In full screen the first back press only leaves full screen; a second press then
            // closes the dialog.
            if (isFullScreen) {
                isFullScreen = false;
                showTitleBar();
                // The preview box is left alone once released, though the flag and title bar are
                // still restored.
                if (!isReleased) {
                    if (previewBox != null) {
                        previewBox.exitFullScreen();
                        ScreenOrientation.INSTANCE.exitDialogFullscreen(this.getDialog(), requireActivity(), this.previewBox);
                    }
                }

            } else {
                AppUtil.safeDismiss(previewLoadingDialog);
                this.getDialog().dismiss();
            }
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Playback is stopped, not destroyed, so the surface callback can rebuild it when the
        // fragment comes back.
        if (!isReleased) {
            if (previewBox != null) {
                previewBox.stopPreview();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Set first so a keyboard that closes during teardown does not apply input or reload the
        // preview.
        skipKeyboardHide = true;
        if (keyboardHelper != null) {
            keyboardHelper.setKeyboardListener(null);
            keyboardHelper = null;
        }
        // The flag makes the release happen once; onDestroy repeats the same guarded steps, so
        // whichever runs second does nothing.
        if (!isReleased) {
            isReleased = true;
            if (previewBox != null) {
                previewBox.onDestroy();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeats the listener removal and guarded release from onDestroyView; because of the
        // flag, the preview box is released at most once.
        if (keyboardHelper != null) {
            keyboardHelper.setKeyboardListener(null);
            keyboardHelper = null;
        }
        if (!isReleased) {
            isReleased = true;
            if (previewBox != null) {
                previewBox.onDestroy();
            }
        }
        super.onDestroy();
    }


}
