/*
 * Turns this LinearLayout into a comment input bar with a text field, a paged emoji panel and a
 * list of saved quick replies, used from an Activity that it requires at construction. init
 * inflates the layout, wires listeners and loads the quick replies, and also registers with
 * EventBus, so the host must call unregister when done. showInput or replyTo reveal the bar and
 * open the keyboard. The first open also measures the keyboard height from global layout so both
 * panels can be sized to replace it. Text reaches the host through
 * TextAndEmojiInputCallback.onSent only after the empty and length checks in sendComment.
 */
package cn.galvivo.modules.main.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.EditQuickAnswerEvent;
import cn.galvivo.modules.main.ui.adapter.EmojiPagerAdapter;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.ui.activity.EditQuickAnswerActivity;
import cn.galvivo.ui.activity.QuickAnswerContentActivity;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.EmojiUtils;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class TextAndEmojiInputView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
        EmojiPagerAdapter.EmojiSelectListener, View.OnKeyListener, TextWatcher {

    public EditText editText;
    public TextView sendButton;
    public View emojiPanel;
    public List<ImageView> indicators;
    public TextView emojiToggle;
    public LinearLayout indicatorLayout;
    public Context context;
    public boolean keyboardShown;
    public View decorView;
    public Window window;
    public TextAndEmojiInputCallback callback;
    public int keyboardHeight;
    public EmojiPagerAdapter emojiAdapter;
    public RelativeLayout rootLayout;
    public HeadIconView headIcon;
    public TextView titleText;
    public TextView hintText;

    public Drawable emojiIcon;
    public Drawable keyboardIcon;
    public Drawable addIcon;
    public View quickAnswerPanel;
    public List<String> quickAnswers = new ArrayList<>();
    public ListView quickAnswerList;
    public QuickAnswerAdapter quickAnswerAdapter;
    public ImageView manageIcon;
    public View addAnswerButton;
    public TextView addAnswerText;

    /**
     * Picks the limit used by afterTextChanged and sendComment: 120 characters when true, 60
     * otherwise.
     */
    public boolean longLimit;


    public TextAndEmojiInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextAndEmojiInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds a DEL key-down flagged as coming from the soft keyboard, so the EditText deletes as
     * on a backspace press, one character before the cursor or the selection; only the down event
     * is sent.
     */
    @Override
    public void onDelete() {
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(down);
    }

    /**
     * Shows the quickAnswers list and also handles its item clicks; loadQuickAnswers refills that
     * list and then notifies this adapter.
     */
    public class QuickAnswerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return quickAnswers.size();
        }

        @Override
        public String getItem(int position) {
            return quickAnswers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            QuickAnswerViewHolder holder;
            // Inflates and caches child views only when no recycled row is given; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new QuickAnswerViewHolder();
                view = LayoutInflater.from(context).inflate(2131560466, parent, false);
                holder.iconView = view.findViewById(2131362856);
                holder.textView = view.findViewById(2131366527);
                holder.badgeView = view.findViewById(2131362960);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (QuickAnswerViewHolder) view.getTag();
            }
            // Icon and badge are hidden on every bind, new or recycled, so no row shows them.
            holder.iconView.setVisibility(GONE);
            holder.badgeView.setVisibility(GONE);
            // A null entry leaves the text unset, so a recycled row keeps the text of the row it
            // last showed.
            if (quickAnswers.get(position) != null) {
                holder.textView.setText(quickAnswers.get(position));
            }
            return view;
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Replaces, not appends to, the current text with the chosen reply, which in turn runs
            // afterTextChanged.
            editText.setText(quickAnswers.get(position));
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

        public class QuickAnswerViewHolder {
            public ImageView iconView;
            public TextView textView;
            public ImageView badgeView;
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Only warns; typing is not blocked. The warning fires at the limit itself, so 60
        // characters shows the toast while sendComment, which rejects only above 60, still sends
        // them.
        int length = s.length();
        if (longLimit) {
            if (length >= 120) {
                ToastUtil.showShortToast(context, "评论不可超过120字符");
            }
        } else {
            if (length >= 60) {
                ToastUtil.showShortToast(context, "评论不可超过60字符");
            }
        }


        // The selected state doubles as the enabled flag that the send-button click checks before
        // sending.
        if (EmptyCheckUtil.isStringNotEmpty(s.toString())) {
            sendButton.setSelected(true);
        } else {
            sendButton.setSelected(false);
        }
    }

    @Override
    public void onEmojiSelected(CharSequence charSequence) {
        editText.append(charSequence);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void setLongLimit(boolean longLimit) {
        this.longLimit = longLimit;
        // The EditText is given a 120 maximum in ems whether longLimit is true or false.
        editText.setMaxEms(120);
    }

    public interface TextAndEmojiInputCallback {
        void onSent(String msg);
    }

    /**
     * Hides the bar and both panels and closes the keyboard; the null checks let it run even when
     * the panels have not been found.
     */
    public void reset() {
        editText.setText("");
        editText.setHint("写评论...");
        closeInput();
        setVisibility(GONE);
        if (emojiPanel != null) {
            emojiPanel.setVisibility(GONE);
        }
        if (quickAnswerPanel != null) {
            quickAnswerPanel.setVisibility(GONE);
        }
        if (rootLayout != null) {
            rootLayout.setVisibility(GONE);
        }
    }

    public final void closeInput() {
        editText.clearFocus();
        // ADJUST_NOTHING keeps the window from resizing while the keyboard hides, so a panel shown
        // in its place does not make the layout jump.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        AppUtil.closeKeyBoard(editText);
        // Cleared so the emoji toggle and onFocusChange know to reopen the keyboard next time.
        keyboardShown = false;
    }

    public void resetEmojiToggle() {
        emojiToggle.setWidth(AppUtil.dp2px(8));
        emojiToggle.setVisibility(INVISIBLE);
    }

    /**
     * Throws unless context is an Activity, because the window and decor view are taken from it
     * for keyboard handling.
     */
    public final void init(Context context) {
        this.context = context;
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context must instanceof Activity");
        }
        LayoutInflater.from(context).inflate(2131560874, this, true);
        findViewById(2131370745).setOnClickListener(this);
        editText = findViewById(2131362971);
        editText.setOnFocusChangeListener(this);
        editText.setOnKeyListener(this);
        editText.addTextChangedListener(this);
        findViewById(2131369438).setOnClickListener(this);
        emojiPanel = findViewById(2131362987);
        emojiPanel.setVisibility(GONE);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // One indicator dot is made per adapter page, so the adapter must exist before
        // initIndicators runs.
        int[] emojiCodes = EmojiUtils.INS.getEmojiCodes(context);
        emojiAdapter = new EmojiPagerAdapter(context, emojiCodes);
        emojiAdapter.setEmojiSelectListener(this);
        viewPager.setAdapter(emojiAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicatorLayout = findViewById(2131366480);
        initIndicators(emojiAdapter.getCount());
        ((ImageView) findViewById(2131362984)).setSelected(true);
        findViewById(2131370129).setOnClickListener(this);
        sendButton = findViewById(2131370140);
        sendButton.setOnClickListener(this);
        findViewById(2131362398).setOnClickListener(this);
        decorView = ((Activity) context).getWindow().getDecorView();
        window = ((Activity) context).getWindow();

        quickAnswerPanel = findViewById(2131366844);
        quickAnswerPanel.setVisibility(GONE);
        quickAnswerList = findViewById(2131366845);
        quickAnswerAdapter = new QuickAnswerAdapter();
        quickAnswerList.setAdapter(quickAnswerAdapter);
        quickAnswerList.setOnItemClickListener(quickAnswerAdapter);
        manageIcon = findViewById(2131366846);
        manageIcon.setOnClickListener(this);
        addAnswerButton = findViewById(2131366840);
        addAnswerButton.setOnClickListener(this);
        addAnswerText = findViewById(2131366841);
        emojiToggle = findViewById(2131366842);
        emojiToggle.setOnClickListener(this);

        emojiIcon = context.getDrawable(2131233989);
        int size = AppUtil.dp2px(25);
        emojiIcon.setBounds(0, 0, size, size);
        keyboardIcon = context.getDrawable(2131232557);
        keyboardIcon.setBounds(0, 0, size, size);
        addIcon = context.getDrawable(2131233986);
        int addSize = AppUtil.dp2px(20);
        addIcon.setBounds(0, 0, addSize, addSize);
        // Must follow the adapter, addAnswerText and addIcon setup above, since loadQuickAnswers
        // notifies the adapter and styles that text.
        loadQuickAnswers();
        // Registration lasts until unregister is called; onMessageEvent receives events from then
        // on.
        EventBus.getDefault().register(this);
        rootLayout = findViewById(2131367249);
        headIcon = findViewById(2131363447);
        titleText = findViewById(2131370364);
        hintText = findViewById(2131370274);
    }

    /**
     * Rebuilds quickAnswers from a JSON array string stored under a fixed key. If no value is
     * stored the list stays empty. If parsing fails the error is logged and the list stays empty.
     */
    public final void loadQuickAnswers() {
        quickAnswers.clear();
        String json = DataStoreDao.getInstance().findByKey("quick_answer_comment_key");
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // Each element is stored through toString, so non-string JSON values become
                    // their text form.
                    String item = array.get(i).toString();
                    quickAnswers.add(item);
                }
            } catch (JSONException e) {
                LogUtil.error(e);
            }
            quickAnswerAdapter.notifyDataSetChanged();
        }

        // Ten entries is the cap: the add row loses its icon and shows a full message, and the add
        // click below only opens the editor when fewer than 10 are stored.
        if (quickAnswers.size() == 10) {
            addAnswerText.setCompoundDrawables(null, null, null, null);
            addAnswerText.setText("条目已满,不可再添加");
            addAnswerText.setTextColor(Color.parseColor("#999999"));
        } else {
            addAnswerText.setCompoundDrawables(addIcon, null, null, null);
            addAnswerText.setText("添加快捷回复内容");
            addAnswerText.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Adds one dot per emoji page to indicatorLayout, with page 0 drawn as selected. The margins
     * are raw pixels while the size is 7dp.
     */
    public final void initIndicators(int count) {
        indicators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(2131231621);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = AppUtil.dp2px(7);
            layoutParams.height = AppUtil.dp2px(7);
            indicatorLayout.addView(imageView, layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(2131231622);
            }
            indicators.add(imageView);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks the dot at index as selected and every other dot as unselected; an index past the list
     * leaves all dots unselected.
     */
    public final void setPageIndicator(int index) {
        for (int i = 0; i < indicators.size(); i++) {
            if (index == i) {
                indicators.get(i).setBackgroundResource(2131231622);
            } else {
                indicators.get(i).setBackgroundResource(2131231621);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Case ids match the views given this as click listener in init: sendButton, emojiToggle,
        // manageIcon and addAnswerButton among them.
        switch (v.getId()) {
            case 2131370745:
                reset();
                break;
            case 2131370140:
                // A fast repeat click returns early, so it is tracked here because the tracking
                // call at the end would be skipped.
                if (ClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Sends only when afterTextChanged has marked the button selected, that is when
                // the field is non-empty.
                if (sendButton.isSelected()) {
                    sendComment();
                }
                break;
            case 2131370129:
                if (ClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // This button sends without the selected check; sendComment still rejects empty
                // text itself.
                sendComment();
                break;
            case 2131369438:
                // The keyboard is closed first so the emoji panel takes its place instead of
                // stacking under it.
                closeInput();
                emojiPanel.setVisibility(VISIBLE);
                quickAnswerPanel.setVisibility(GONE);
                break;
            case 2131366842:
                // Flips between keyboard and quick-reply panel; the toggle's bottom drawable then
                // shows the keyboard icon, and showKeyboard sets it back to the emoji icon.
                if (keyboardShown) {
                    closeInput();
                    emojiPanel.setVisibility(GONE);
                    quickAnswerPanel.setVisibility(VISIBLE);
                    emojiToggle.setCompoundDrawables(null, null, null, keyboardIcon);
                } else {
                    showKeyboard(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
                break;
            case 2131366846:
                Intent managerIntent = new Intent(context, QuickAnswerContentActivity.class);
                context.startActivity(managerIntent);
                break;
            case 2131366840:
                if (quickAnswers.size() < 10) {
                    Intent intent = new Intent(context, EditQuickAnswerActivity.class);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus gained while keyboardShown is false reopens the keyboard; focus lost does nothing.
        if (hasFocus) {
            if (!keyboardShown) {
                showKeyboard(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //获取当前界面可视部分
        decorView.getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = MyApplication.getScreenRect().height();
        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
        int heightDifference = screenHeight - (r.bottom - r.top) - MyApplication.getStatusBarHeight(context);

        LogUtil.debug("TextAndEmojiInputView", "height = " + heightDifference);
        // Differences of 200px or less count as no keyboard, and the listener stays attached until
        // a larger one is seen.
        if (heightDifference > 200) {
            keyboardHeight = heightDifference;
            // Emoji items get 60dp less than the keyboard height, and the panels get 30dp more, so
            // the panels cover the keyboard's area.
            emojiAdapter.itemHeight = keyboardHeight - AppUtil.dp2px(60);

            // Removed after the first real measurement, so the height is measured once and later
            // opens reuse it.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
            params.height = keyboardHeight + AppUtil.dp2px(30);
            emojiPanel.setLayoutParams(params);
            ViewGroup.LayoutParams quickParams = quickAnswerPanel.getLayoutParams();
            quickParams.height = keyboardHeight + AppUtil.dp2px(30);
            quickAnswerPanel.setLayoutParams(quickParams);
        }
    }

    // The search and enter keys send the comment when released
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Keys other than search and enter go to the EditText as usual.
        if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Both down and up are consumed so enter adds no newline, but only the up sends, so one
        // press sends once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            sendComment();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditQuickAnswerEvent event) {
        // Reloads after a quick reply is edited elsewhere so the list and the full-state text
        // match the store.
        loadQuickAnswers();
        quickAnswerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public final void showKeyboard(int type) {
        // The first call sets a placeholder of 10, which stops later calls from adding the
        // listener again before onGlobalLayout stores the measured height.
        if (keyboardHeight <= 0) {
            keyboardHeight = 10;
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        keyboardShown = true;
        editText.requestFocus();
        // Callers choose the mode: showInput and replyTo pass ADJUST_RESIZE, while the toggle and
        // focus paths pass ADJUST_NOTHING.
        window.setSoftInputMode(type);
        AppUtil.showKeyBoard(editText);
        emojiToggle.setCompoundDrawables(null, null, null, emojiIcon);
    }

    public void showInput() {
        setVisibility(VISIBLE);
        editText.setHint("写评论");
        showKeyboard(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void replyTo(String userName) {
        editText.setHint("回复 " + userName);
        setVisibility(VISIBLE);
        showKeyboard(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * With no callback set nothing happens, not even a toast. The text is not cleared after
     * sending; reset does that.
     */
    public void sendComment() {
        String msg = editText.getText().toString();
        if (callback != null) {
            if (EmptyCheckUtil.isStringNotEmpty(msg)) {
                if (longLimit) {
                    // Rejects only text longer than the limit, so exactly 120 (or 60) characters
                    // is sent.
                    if (msg.length() > 120) {
                        ToastUtil.showShortToast(context, "评论不可超过120字符");
                    } else {
                        callback.onSent(msg);
                    }
                } else {
                    if (msg.length() > 60) {
                        ToastUtil.showShortToast(context, "评论不可超过60字符");
                    } else {
                        callback.onSent(msg);
                    }
                }
            } else {
                ToastUtil.showShortToast(context, MyApplication.getToString(2131886553));
            }
        }
    }

    public void setTextAndEmojiInputCallback(TextAndEmojiInputCallback callback) {
        this.callback = callback;
    }
}
