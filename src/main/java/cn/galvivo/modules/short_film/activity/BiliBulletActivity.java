/*
 * Lets the user edit the captions and header fields of a short film's scenarios in a scrolling
 * list, then writes the edits back to ShortFilmJSONManager. loadData converts the manager's
 * current film into the scenarios field and shows those entries in ScenariosAdapter. Each row's
 * EditTexts use TextWatchers that write straight into the scenario beans, so the adapter list and
 * scenarios share the same objects. Tapping a row saves a temp draft and opens
 * BiliBulletEditFragment; a BilibulletDialogMissEvent received on EventBus then reloads the list.
 * The right top-bar button copies the header's author and star fields into the tail entry, pushes
 * scenarios back to the manager, fills the loader's configs and finishes with RESULT_OK.
 */
package cn.galvivo.modules.short_film.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.event.BilibulletDialogMissEvent;
import cn.galvivo.modules.short_film.fragment.BiliBulletEditFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.view.ScenariosView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.PinyinUtils;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.richtext.ShortFilmJsonConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import pelsario.ShortFilmJsonLoader;

/**
 * 弹幕编辑页
 */
public class BiliBulletActivity extends BaseActivity {
    /**
     * Full converted scenario list, including the "tail" and "add" entries that the adapter leaves
     * out; findHeaderBean, findTailBean and the save paths read it.
     */
    public List<LocalScenariosJSONBean> scenarios;
    public RecyclerView recyclerView;

    public ScenariosAdapter adapter;

    public TopBar topBar;

    /**
     * Analytics parameters sent with several StatUtil events: device id, video type "short" and,
     * only when a user is signed in, that user's vip value.
     */
    public Map<String, String> params = new HashMap<>();

    /**
     * TextWatchers attached to caption EditTexts, keyed by the adapter position they were bound
     * at, so the recycler listener can detach them when a row is recycled.
     */
    public HashMap<Integer, TextWatcher> watchers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilibullet);

        recyclerView = findViewById(R.id.recycler_view);

        topBar = findViewById(R.id.top_bar);

        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", String.valueOf(ServerHandler.getCurrentUser().getVip()));
        }

        StatUtil.onEvent(61004001, params);

        // Must be registered before any BilibulletDialogMissEvent can arrive; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        initTopBar();

        watchers = new HashMap<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScenariosAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(AppUtil.dp2px(12)));
        // Row taps open the single-scenario editor dialog for the tapped entry.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Taps are dropped while the check keyed by this activity's simple name reports a
                // recent click; the mark is only set further down, after the draft is saved.
                if (!RichTextHelper.isNotRecentlyClicked(BiliBulletActivity.class.getSimpleName()))
                    return;

                // Pushes the current in-memory edits to the manager and saves a temp draft before
                // the dialog opens, so the dialog starts from the latest text typed in the list.
                ShortFilmJSONManager.INS.updateScenarioList(scenarios);

                ShortFilmJSONManager.INS.saveTempDraft();

                RichTextHelper.markRecentlyClicked(BiliBulletActivity.class.getSimpleName());

                StatUtil.onEvent(20805);

                LocalScenariosJSONBean bean = (LocalScenariosJSONBean) adapter.getItem(position);

                // scenarioIndex is the position in the adapter's filtered list, not an index into
                // scenarios.
                BiliBulletEditFragment fragment = new BiliBulletEditFragment();
                fragment.scenario = bean;
                fragment.scenarioIndex = position;
                fragment.show(getSupportFragmentManager(), "BiliBulletEditFragment");
            }
        });

        // Detaches a row's caption TextWatcher when its view is recycled; otherwise setText on the
        // rebound view would fire the old watcher and overwrite the previous scenario's text with
        // the new one.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {

                // Header rows (type 0) keep their watchers on their own EditTexts and are never
                // stored in watchers, so there is nothing to remove.
                if (holder.getItemViewType() == 0) {
                    return ;
                }

                EditText edit_text_scenario_text = holder.itemView.findViewById(R.id.edit_text_scenario_text);
                int adapterPosition = holder.getAdapterPosition();
                // Looks up by the holder's current adapter position, the same key convert used
                // with getItemPosition; the entry is only removed when both the watcher and the
                // EditText are found.
                TextWatcher textWatcher = watchers.get(adapterPosition);
                if (textWatcher != null && edit_text_scenario_text != null) {
                    edit_text_scenario_text.removeTextChangedListener(textWatcher);
                    watchers.remove(adapterPosition);
                }
            }
        });

        loadData();
    }

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    /**
     * Builds the list on first call and refreshes it on later calls, such as after the edit dialog
     * closes; the branch is chosen by whether the adapter already holds data.
     */
    public final void loadData() {

        if (adapter.getData().size() == 0) {

            // With no film or no scenarios there is nothing to edit, so the page closes at once.
            if (ShortFilmJSONManager.INS.getShortFilmJSON() == null || ValidationUtils.isCollectionEmpty(ShortFilmJSONManager.INS.getShortFilmJSON().scenarios)) {

                finish();
                return;
            }

            // Converting the manager's film gives the bean list that both scenarios and the
            // adapter rows point to, so edits made through either are seen by the other.
            scenarios = ShortFilmJsonConverter.convert(ShortFilmJSONManager.INS.getShortFilmJSON()).scenarios;
            List<LocalScenariosJSONBean> list = new ArrayList<>();
            // Every entry of scenarios is shown except "tail" and "add" entries, which are left out.
            for (int i = 0; i < scenarios.size(); i++) {
                if (!TextUtils.equals("tail", scenarios.get(i).type) && !TextUtils.equals("add", scenarios.get(i).type)) {
                    list.add(scenarios.get(i));
                }
            }
            // The adapter gets a filtered copy of the list, but its items are the same bean
            // objects held in scenarios.
            adapter.setNewData(list);
        } else {
            // Refresh path: wraps the adapter's rows in a throwaway ShortFilmJSONBean only so they
            // can run through the same converter again.
            List<LocalScenariosJSONBean> data = adapter.getData();
            ShortFilmJSONBean shortFilmJSONBean = new ShortFilmJSONBean();
            shortFilmJSONBean.scenarios = data;
            List<LocalScenariosJSONBean> dataTemp = ShortFilmJsonConverter.convert(shortFilmJSONBean).scenarios;
            // Each converted row replaces scenarios at the same index, starting at 0; e.g. three
            // rows overwrite scenarios[0], [1] and [2] and leave later entries such as a trailing
            // "tail" untouched.
            for (int i = 0; i < dataTemp.size(); i++) {
                scenarios.set(i, dataTemp.get(i));
            }
            adapter.setNewData(dataTemp);
        }
    }

    /**
     * Styles the top bar dark with white text and wires the back and save buttons.
     */
    public final void initTopBar() {
        int mainColor = Color.parseColor("#161616");
        topBar.getRightBtn().setWidth(AppUtil.dp2px(20));
        topBar.setSplitLineColor(mainColor);
        topBar.setBackgroudColor(mainColor);
        topBar.setTitleTextColor(Color.WHITE);

        // Back leaves without writing scenarios to the manager, so unsaved list edits stay only in
        // this activity's beans.
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {

                StatUtil.onEvent(20800, params);

                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Save: keeps the tail's credits in step with the header, hands the edited list to the
        // manager and loader, and returns RESULT_OK to the caller.
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                StatUtil.onEvent(20801, params);

                // The tail entry is hidden from the list, so its author and star fields (both
                // language forms) are copied from the header here; nothing is copied when either
                // entry is missing.
                LocalScenariosJSONBean headerbean = findHeaderBean();
                if (headerbean != null) {
                    LocalDataJSONBean localDataJSONBean = headerbean.data;
                    LocalScenariosJSONBean tailBean = findTailBean();
                    if (tailBean != null) {
                        LocalDataJSONBean localDataJSONBean1 = tailBean.data;
                        localDataJSONBean1.author_zh = localDataJSONBean.author_zh;
                        localDataJSONBean1.author_en = localDataJSONBean.author_en;

                        localDataJSONBean1.star_zh = localDataJSONBean.star_zh;
                        localDataJSONBean1.star_en = localDataJSONBean.star_en;
                    }
                }

                ShortFilmJSONManager.INS.updateScenarioList(scenarios);

                // Runs after updateScenarioList so the loader is filled from the film that already
                // holds the edited scenarios.
                ShortFilmJsonLoader.getInstance().fillJsonConfigs(ShortFilmJSONManager.INS.getShortFilmJSON());

                setResult(RESULT_OK);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Multi-type adapter whose row layout follows the scenario's type string; convert binds each
     * row and links its EditTexts back to the bean.
     */
    public class ScenariosAdapter extends BaseDelegateMultiAdapter<LocalScenariosJSONBean, BaseViewHolder> {

        public ScenariosAdapter() {
            super(null);
            // Row types come from getType, so a "header" entry uses layout 0, "video" 1, "photo"
            // 2, "text" 3 and "ae" 4; any other string gives -1.
            setMultiTypeDelegate(new BaseMultiTypeDelegate<LocalScenariosJSONBean>() {
                @Override
                public int getItemType(List<? extends LocalScenariosJSONBean> data, int position) {
                    return BiliBulletActivity.this.getType(data.get(position).type);
                }
            });

            // Types 1 and 4 share one layout; they differ only in how convert binds the caption
            // box.
            getMultiTypeDelegate()
                    .addItemType(0, R.layout.item_bilibullet_header)
                    .addItemType(1, R.layout.item_bilibullet_scenarios)
                    .addItemType(2, R.layout.item_bilibullet_scenarios_head)
                    .addItemType(3, R.layout.item_bilibullet_scenarios_text)
                    .addItemType(4, R.layout.item_bilibullet_scenarios);
        }

        /**
         * Binds one row by type: header fields, an editable caption for video, photo and text
         * rows, or a disabled caption for ae rows.
         */
        @Override
        public void convert(BaseViewHolder helper, LocalScenariosJSONBean localScenariosJSONBean) {
            int type = BiliBulletActivity.this.getType(localScenariosJSONBean.type);
            if (type == 0) {
                // header layout
                ScenariosView scenariosView = helper.getView(R.id.item_scenarios);
                scenariosView.setData(localScenariosJSONBean);
                scenariosView.showBadge();

                // Header fields are read from and written to the header found in scenarios, the
                // same object as this row's bean on the first load.
                LocalDataJSONBean headerdata = findHeaderBean().data;

                String title = headerdata.title;
                String sub_title = headerdata.sub_title;
                String author_zh = headerdata.author_zh;
                String star_zh = headerdata.star_zh;

                // The texts are set before the watchers are added below, so this setText does not
                // fire the new watchers.
                helper.setText(R.id.edit_text_title, title);
                helper.setText(R.id.edit_text_subtitle, sub_title);
                helper.setText(R.id.edit_text_author, author_zh);
                helper.setText(R.id.edit_text_star, star_zh);

                EditText edit_text_title = helper.getView(R.id.edit_text_title);

                edit_text_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            StatUtil.onEvent(20802, params);
                        }
                    }
                });

                // Each watcher writes the typed text into the header bean on every change, so no
                // save step is needed to capture header edits.
                edit_text_title.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        LocalDataJSONBean localDataJSONBean = findHeaderBean().data;

                        // The assignment runs first; if the result is empty, title is replaced
                        // with a fixed default title so the header never keeps an empty title.
                        if (!ValidationUtils.isStringNotEmpty(localDataJSONBean.title = s.toString())) {
                            localDataJSONBean.title = "我的星影音乐相册";
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Title is limited to 12 chars and subtitle to 15, each through MaxLengthFilter,
                // which also shows the limit dialog.
                edit_text_title.setFilters(new InputFilter[]{new MaxLengthFilter(12)});

                EditText edit_text_subtitle = helper.getView(R.id.edit_text_subtitle);
                edit_text_subtitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            StatUtil.onEvent(20803, params);
                        }
                    }
                });

                edit_text_subtitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        LocalDataJSONBean localDataJSONBean = findHeaderBean().data;
                        localDataJSONBean.sub_title = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                edit_text_subtitle.setFilters(new InputFilter[]{new MaxLengthFilter(15)});

                scenariosView.setTopRightTv(getIndexText(localScenariosJSONBean));

                EditText edit_text_author = helper.getView(R.id.edit_text_author);
                edit_text_author.setFilters(new InputFilter[]{new MaxLengthFilter(7)});
                edit_text_author.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Author and star keep a Chinese form and an English form; the English
                        // form is rebuilt on each edit from the typed text via PinyinUtils.
                        LocalDataJSONBean localDataJSONBean = findHeaderBean().data;
                        localDataJSONBean.author_zh = s.toString();
                        localDataJSONBean.author_en = PinyinUtils.toPinyin(s.toString(), false, true);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                EditText edit_text_star = helper.getView(R.id.edit_text_star);
                edit_text_star.setFilters(new InputFilter[]{new MaxLengthFilter(7)});
                edit_text_star.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        LocalDataJSONBean localDataJSONBean = findHeaderBean().data;
                        localDataJSONBean.star_zh = s.toString();
                        localDataJSONBean.star_en = PinyinUtils.toPinyin(s.toString(), false, true);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


            } else if (type == 1) {
                // video
                ScenariosView scenariosView = helper.getView(R.id.item_scenarios);
                scenariosView.setData(localScenariosJSONBean);
                scenariosView.setCenterIcon(R.mipmap.icon_dragic);
                scenariosView.setTopRightTv(getIndexText(localScenariosJSONBean));

                // A missing text bean is created before the watcher below writes text.content, so
                // that write never meets a null text.
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                if (localDataJSONBean.text == null) {
                    localDataJSONBean.text = new LocalTextBean();
                }

                // The box is set to the bean's content or to an empty string, so a recycled view
                // never shows the previous row's caption.
                EditText edit_text_scenario_text = (EditText) helper.getView(R.id.edit_text_scenario_text);
                if (ValidationUtils.isStringNotEmpty(localDataJSONBean.text.content)) {
                    edit_text_scenario_text.setText(localDataJSONBean.text.content);
                } else {
                    edit_text_scenario_text.setText("");
                }

                // Key for watchers: the bean's position in the adapter list at bind time.
                int adapterPosition = getItemPosition(localScenariosJSONBean);
                // Caption edits go straight into text.content of this row's bean on every change.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        localDataJSONBean.text.content = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };

                edit_text_scenario_text.addTextChangedListener(textWatcher);

                edit_text_scenario_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            StatUtil.onEvent(20804);
                        }
                    }
                });

                watchers.put(adapterPosition, textWatcher);

                edit_text_scenario_text.setFilters(new InputFilter[]{new MaxLengthFilter(200)});

                // While the caption box has focus, its parent is asked not to intercept touches so
                // drags scroll the text instead of the list; the request is dropped again on
                // ACTION_UP.
                edit_text_scenario_text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (edit_text_scenario_text.hasFocus()) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        // Returns false in every case, so the EditText still handles the touch
                        // itself (cursor, selection, focus).
                        return false;
                    }
                });

            } else if (type == 2) {
                // photo
                ScenariosView scenariosView = helper.getView(R.id.item_scenarios);
                scenariosView.setData(localScenariosJSONBean);
                scenariosView.setCenterIcon(R.mipmap.icon_dragic);
                scenariosView.setBottomRightIcon(R.drawable.icon_bilibullet_text);
                scenariosView.setTopRightTv(getIndexText(localScenariosJSONBean));

                // Photo rows bind their caption exactly like video rows; they add a text icon at
                // the bottom right and release the parent's touch block when focus is lost.
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                if (localDataJSONBean.text == null) {
                    localDataJSONBean.text = new LocalTextBean();
                }

                EditText edit_text_scenario_text = (EditText) helper.getView(R.id.edit_text_scenario_text);
                if (ValidationUtils.isStringNotEmpty(localDataJSONBean.text.content)) {
                    edit_text_scenario_text.setText(localDataJSONBean.text.content);
                } else {
                    edit_text_scenario_text.setText("");
                }

                int adapterPosition = getItemPosition(localScenariosJSONBean);
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        localDataJSONBean.text.content = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };

                edit_text_scenario_text.addTextChangedListener(textWatcher);

                edit_text_scenario_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            StatUtil.onEvent(20804);
                        } else {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                });

                watchers.put(adapterPosition, textWatcher);

                edit_text_scenario_text.setFilters(new InputFilter[]{new MaxLengthFilter(200)});

                edit_text_scenario_text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (edit_text_scenario_text.hasFocus()) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        return false;
                    }
                });
            } else if (type == 3) {
                // text
                ScenariosView scenariosView = helper.getView(R.id.item_scenarios);
                scenariosView.setData(localScenariosJSONBean);
                scenariosView.setCenterIcon(R.mipmap.icon_dragic);
                scenariosView.setTopRightTv(getIndexText(localScenariosJSONBean));

                // Text rows edit scenario_text instead of text.content, and the box is only filled
                // when scenario_text is not empty.
                EditText edit_text_scenario_text = (EditText) helper.getView(R.id.edit_text_scenario_text);
                LocalDataJSONBean localDataJSONBean = localScenariosJSONBean.data;
                if (ValidationUtils.isStringNotEmpty(localDataJSONBean.scenario_text)) {
                    edit_text_scenario_text.setText(localDataJSONBean.scenario_text);
                }

                int adapterPosition = getItemPosition(localScenariosJSONBean);
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Like the other caption watchers, this writes every change into the
                        // shared bean, so scenarios sees it with no copy step.
                        localDataJSONBean.scenario_text = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                edit_text_scenario_text.addTextChangedListener(textWatcher);

                edit_text_scenario_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            StatUtil.onEvent(20804);
                        }
                    }
                });

                watchers.put(adapterPosition, textWatcher);

                edit_text_scenario_text.setFilters(new InputFilter[]{new MaxLengthFilter(200)});

                edit_text_scenario_text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (edit_text_scenario_text.hasFocus()) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        return false;
                    }
                });
            } else if (type == 4) {
                // ae
                ScenariosView scenariosView = helper.getView(R.id.item_scenarios);
                scenariosView.setData(localScenariosJSONBean);
                scenariosView.setCenterIcon(R.mipmap.icon_dragic);
                scenariosView.setTopRightTv(getIndexText(localScenariosJSONBean));

                EditText edit_text_scenario_text = (EditText) helper.getView(R.id.edit_text_scenario_text);
                // Ae rows get no watcher and a disabled box whose hint says captions are not
                // supported for this kind of segment.
                edit_text_scenario_text.setEnabled(false);
                edit_text_scenario_text.setHint("高级定制片段暂不支持字幕输入");
            }
        }
    }

    /**
     * Maps a scenario type string to the adapter's view type; anything not listed gives -1.
     */
    private int getType(String type) {
        switch (type) {
            case "header":
                return 0;
            case "video":
                return 1;
            case "photo":
                return 2;
            case "text":
                return 3;
            case "ae":
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Returns the row's 1-based place in the adapter list as text, e.g. the third row gives "3"; a
     * bean not in the list gives "0", since indexOf returns -1.
     */
    public final String getIndexText(LocalScenariosJSONBean localScenariosJSONBean) {
        return "" + (adapter.getData().indexOf(localScenariosJSONBean) + 1);
    }

    /**
     * Returns the first "header" entry in scenarios, or null when scenarios is null or has no
     * header.
     */
    public final LocalScenariosJSONBean findHeaderBean() {
        if (scenarios != null) {
            for (LocalScenariosJSONBean bean : scenarios) {
                if ("header".equals(bean.type)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Same search for the first "tail" entry; tail entries exist only in scenarios, never in the
     * adapter list.
     */
    public final LocalScenariosJSONBean findTailBean() {
        if (scenarios != null) {
            for (LocalScenariosJSONBean bean : scenarios) {
                if ("tail".equals(bean.type)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Caps the char count of an EditText at maxLength, keeping as much of an over-long insert as
     * fits and showing a dialog whenever text is cut or refused.
     */
    public class MaxLengthFilter implements InputFilter {

        public int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Dialog text that tells the user the maximum number of characters allowed.
            String message = "最多只能输入" + maxLength + "个字";

            // characters still allowed once the replaced range of dest is removed
            int i = maxLength - (dest.length() - (dend - dstart));
            // Example: maxLength 12, dest holds 10 chars, nothing selected, paste of 5 chars: i =
            // 12 - (10 - 0) = 2, which is less than 5, so the dialog shows and only the first 2
            // chars are kept.
            if (i < end - start) {

                CommonDialog commonDialog = new CommonDialog(BiliBulletActivity.this);
                commonDialog.setMessage(message);
                commonDialog.setCancelVisible(false);
                commonDialog.show();
            }

            // i <= 0 means no room left, so the insert is dropped whole; i >= insert length keeps
            // the source unchanged (null); otherwise the source is cut to i chars.
            if (i <= 0) {
                return "";
            } else if (i >= end - start) {
                return null;
            } else {
                return source.subSequence(start, start + i);
            }
        }
    }

    /**
     * Adds fixed spacing under every row and above the first row only, so the list has equal gaps
     * top and bottom.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;

            // Only the child at adapter position 0 gets top spacing; for other rows outRect.top
            // stays as passed in.
            if (parent.getChildPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Unregisters from EventBus so a closed activity no longer gets dialog-dismiss events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread when the edit dialog closes; since the adapter already has rows,
     * loadData takes its refresh path and reconverts them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BilibulletDialogMissEvent event) {

        loadData();

    }
}
