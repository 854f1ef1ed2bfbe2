/*
 * Builds the editing screen for an HD photo scenario: a play-speed seek bar, a button that opens
 * the photo chooser, and a draggable list of caption rows, one row per secondsPerPage slot of the
 * estimated play time. buildContentView fills in any missing user input lists so that the adapter,
 * the chooser callback and the scenario all change the same list objects. refreshPhotoList is the
 * single place that recomputes the duration estimate, the photo limits (reduced by photos that
 * other scenarios in the cached film already use), the hint text and the number of caption rows.
 * It runs after the view is built, after reloadContents and after the chooser returns.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.Photo;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.UserInput;
import cn.galvivo.server.handler.film.InnerHandler;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.view.DragListView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScenarioPhotoHDActivity extends ScenarioActivity {

    private ScrollView scrollView;
    private TextView hintText;
    private View hintDivider;
    private TextView countText;
    private Scenario scenario;
    private UserInput userInput;
    private List<Photo> photos;
    private Studio studio;
    private DragListView dragListView;
    private SeekBar speedSeekBar;
    private PostBar post;

    private List<String> textContents;
    private PhotoTextAdapter adapter;
    /**
     * Length in seconds of each caption row; used both to size textContents and to label each
     * row's time range.
     */
    private int secondsPerPage = 4;
    private Dialog progressDialog;
    private Handler handler;
    /**
     * Estimated play time in milliseconds, set only by refreshPhotoList; getView and onDrop
     * compare row start times against it.
     */
    private int totalDuration;
    /**
     * The limits are assigned only in refreshPhotoList; maxPhotos can fall to zero or below when
     * other scenarios already hold 10 or more photos.
     */
    private int minPhotos;
    private int maxPhotos;
    private View rootView;

    @Override
    protected View getBottomView() {
        return bottomView;
    }

    @Override
    protected View buildContentView() {
        // Created before anything else because the delayed conf setup below is posted on it.
        handler = new Handler();
        scenario = getScenario();
        userInput = scenario.getUserInput();
        // Missing lists are created and stored back into userInput, so later in-place edits
        // (chooser result, caption typing) change the data the scenario holds.
        if (userInput == null) {
            userInput = new UserInput();
            scenario.setUserInput(userInput);
        }
        photos = userInput.getPhotos();
        if (photos == null) {
            photos = new ArrayList<>();
            userInput.setPhotos(photos);
        }

        studio = (Studio) getIntent().getSerializableExtra("studio");
        post = (PostBar) getIntent().getSerializableExtra("post");

        textContents = userInput.getTextContents();
        if (textContents == null) {
            textContents = new ArrayList<>();
            userInput.setTextContents(textContents);
        }

        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.slide_loading));

        // After one second a default conf is assigned if none exists and the loading dialog is
        // dismissed, so the dialog stays up for that second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scenario.getConf() == null) {
                    scenario.setConf(InnerHandler.getInstance().getDefaultConf());
                }

                AppUtil.safeDismiss(progressDialog);
            }
        }, 1000);
        normalOptionsView.setVisibility(View.GONE);
        hdOptionsView.setVisibility(View.VISIBLE);

        moveButton.setOnClickListener(this);

        moveButton.setSelected(userInput.getPfInfo().getMove());

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_scenario_photo_hd_content, null);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        speedSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener());
        // The bar runs inversely to play speed: speed 1.0 gives progress 0, speed 0.5 gives
        // progress 50.
        int progress = (int) ((1.0f - userInput.getPlaySpeed()) * 100);
        speedSeekBar.setProgress(progress);

        hintText = (TextView) rootView.findViewById(R.id.noPhotosHint);
        hintDivider = rootView.findViewById(R.id.divider_1);
        countText = (TextView) rootView.findViewById(R.id.photo_count);
        dragListView = (DragListView) rootView.findViewById(R.id.drag_list_view);
        dragListView.setDragerId(R.id.drager);
        adapter = new PhotoTextAdapter(this, textContents);
        dragListView.setAdapter(adapter);
        dragListView.setOnDragListener(adapter);

        View btnGetPhotos = rootView.findViewById(R.id.get_photos);
        btnGetPhotos.setOnClickListener(this);

        // Called last because it writes to countText, hintText, dragListView and adapter, which
        // must already be bound.
        refreshPhotoList();
        return rootView;
    }

    private int estimateDuration() {
        // Allows 3000 ms per photo, scaled by play speed; for example, 5 photos at speed 0.5 give
        // 7500 ms.
        return Float.valueOf(photos.size() * userInput.getPlaySpeed() * 3000).intValue();
    }

    @Override
    protected void reloadContents() {
        super.reloadContents();
        refreshPhotoList();
    }

    @Override
    protected String getPhotoCountWarning() {
        // Returns a message with the number of photos still needed when below minPhotos, otherwise
        // null.
        int photoCount = photos.size();
        return photoCount < minPhotos ? MyApplication.getResString(R.string.home_make_to_wake) +
                (minPhotos - photoCount) + MyApplication.getResString(R.string.slide_scenario_hint_photos_min)
                : null;
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own buttons first; this method only adds the chooser and
        // move-toggle cases.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.get_photos) {
            openPhotoChooser();
        } else if (view == moveButton) {
            moveButton.setSelected(!moveButton.isSelected());
            userInput.getPfInfo().setMove(moveButton.isSelected());
            // Playback is paused before the preview is rebuilt with the new move flag.
            if (getPlayer().isPlaying()) {
                getPlayer().pause();
            }
            updatePreview(false);
        }
    }

    /**
     * 刷新图片计数，和图片列表
     */
    private void refreshPhotoList() {
        // Marks the scenario modified on every refresh, including the first one from
        // buildContentView.
        setModified(true);
        totalDuration = estimateDuration();
        minPhotos = 1;
        maxPhotos = 10;
        // Counts photos in every other scenario of the cached film's drama, matched by id, so all
        // scenarios together stay within 10; for example, 3 photos elsewhere leave maxPhotos at 7.
        int otherScenarioPhotos = 0;
        SlideCache slideCache = SlideCache.INS();
        for (Scenario scenario : slideCache.film().getDrama().getScenarios()) {
            UserInput otherInput = scenario.getUserInput();
            List<Photo> photos2 = otherInput == null ? null : otherInput.getPhotos();
            if (ListUtil.isNotEmpty(photos2) && !scenario.getId().equals(this.scenario.getId()))
                otherScenarioPhotos += photos2.size();
        }
        maxPhotos -= otherScenarioPhotos;
        int photoCount = photos.size();

        countText.setText(MyApplication.getResString(R.string.slide_scenario_photos_count) + photoCount + ")");
        // Four cases: too few photos, too many, room for more (divider hidden), and the remaining
        // case of exactly maxPhotos, which hides the hint.
        if (photoCount < minPhotos) {
            hintText.setText(MyApplication.getResString(R.string.home_make_to_wake) +
                    (minPhotos - photoCount) + MyApplication.getResString(R.string.slide_scenario_hint_photos_need));
            hintText.setVisibility(View.VISIBLE);
            hintDivider.setVisibility(View.VISIBLE);
        } else if (photoCount > maxPhotos) {
            hintText.setText(MyApplication.getResString(R.string.slide_scenario_you_choose) + maxPhotos + MyApplication.getResString(R.string.slide_scenario_hint_photos_need));
            hintText.setVisibility(View.VISIBLE);
            hintDivider.setVisibility(View.VISIBLE);
        } else if (photoCount >= minPhotos && photoCount < maxPhotos) {
            hintText.setText(MyApplication.getResString(R.string.slide_scenario_you_can_choose1) + (maxPhotos - photoCount) + MyApplication.getResString(R.string.slide_scenario_hint_photos_need));
            hintText.setVisibility(View.VISIBLE);
            hintDivider.setVisibility(View.INVISIBLE);
        } else {
            hintText.setVisibility(View.INVISIBLE);
            hintDivider.setVisibility(View.INVISIBLE);
        }

        // Rounds the whole seconds up to full rows: 7500 ms gives 7 s, 7 / 4 = 1 with remainder 3,
        // so 2 rows. Milliseconds are truncated first, so 4999 ms gives 4 s and 1 row.
        int textCount = totalDuration / 1000 / secondsPerPage + (totalDuration / 1000 % secondsPerPage > 0 ? 1 : 0);
        // Pads with empty captions or trims from the end so there is exactly one caption per row;
        // trimmed captions are discarded.
        while (textContents.size() < textCount) {
            textContents.add("");
        }
        while (textContents.size() > textCount) {
            textContents.remove(textContents.size() - 1);
        }

        // Fixes the list height at 50 dp per row, so the whole list is laid out inside the
        // surrounding scroll view instead of scrolling on its own.
        dragListView.getLayoutParams().height = AppUtil.dp2px(50 * textCount);


        adapter.notifyDataSetChanged();

    }

    private void openPhotoChooser() {
        // The random code ties the chooser activity to the dispatch listener registered below
        // under the same key.
        String actCode = AppUtil.getUUID();
        Intent intent = new Intent(this, PhotoChooseActivity.class);
        intent.putExtra(BaseActivity.IntentActCodeKey, actCode);
        // Passes the limits computed by the last refreshPhotoList, so the chooser sees the space
        // left after other scenarios' photos.
        intent.putExtra("max", maxPhotos);
        intent.putExtra("min", minPhotos);
        if (studio != null)
            intent.putExtra("studio", studio);
        if (post != null)
            intent.putExtra("post", post);
        intent.putExtra("photos", (Serializable) userInput.getPhotos());
        intent.putExtra("right_title", MyApplication.getResString(R.string.slide_scenario_music_done));
        startActivity(intent);

        // The listener is registered after startActivity. onResult replaces the contents of the
        // shared photos list in place. A null result keeps the old photos, but the chooser still
        // closes and the list still refreshes.
        ActivityDispatchManager.INS.setDispatchListener(actCode, new ActivityDispatchManager.DispatchListener() {
            @Override
            public void onResult(BaseActivity activity, Object obj) {
                List<Photo> selectedPhotos = (List<Photo>) obj;
                if (selectedPhotos != null) {
                    photos.clear();
                    photos.addAll(selectedPhotos);
                }
                activity.finish();

                refreshPhotoList();
            }

            @Override
            public void onCancel(BaseActivity activity) {
                activity.finish();
            }
        });
    }

    @Override
    protected boolean isFastPlayback() {
        // Speeds above 0.7 count as fast; the same 0.7 threshold decides below whether the
        // transition is cleared.
        return userInput.getPlaySpeed() > 0.7;
    }

    @Override
    protected boolean shouldAutoFit() {
        return false;
    }

    private class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is read from the bar itself, so user and programmatic changes are handled
            // the same way.
            progress = seekBar.getProgress();
            float progressFloat = progress / 100f;
            // Progress 100 would give speed 0, so it is reduced to 0.999 and the speed stays at
            // about 0.001, above zero.
            if (progressFloat == 1) {
                progressFloat = progressFloat - 0.001f;
            }

            // Only the speed is stored here; totalDuration and the caption rows keep their old
            // values until the next refreshPhotoList.
            userInput.setPlaySpeed(1.0f - progressFloat);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses playback while the thumb is dragged; the preview is rebuilt when the drag
            // ends.
            if (getPlayer().isPlaying()) {
                getPlayer().pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // At speeds treated as not fast, the scenario's transition is cleared before the
            // scenario and preview are updated.
            if (userInput.getPlaySpeed() <= 0.7) {
                scenario.setTransition(null);
            }
            System.out.println("#####################" + userInput.getPlaySpeed());
            updateScenario();
            updatePreview(false);
        }
    }


    /**
     * Shows textContents directly, so edits and swaps made here change the list that userInput
     * holds.
     */
    public class PhotoTextAdapter extends ArrayAdapter<String> implements DragListView.OnDragListener {

        public PhotoTextAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each item is a caption string for one time slot.
            String photo = getItem(position);
            ItemHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ScenarioPhotoHDActivity.this).inflate(R.layout.photo_hd_hanzi_item, null);//Creating a new view
                itemHolder = new ItemHolder();
                itemHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                itemHolder.editText = (EditText) convertView.findViewById(R.id.editText);
                itemHolder.dragIcon = (ImageView) convertView.findViewById(R.id.drager);
                convertView.setTag(R.id.photo_hd_hanzi_item_holder, itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag(R.id.photo_hd_hanzi_item_holder);
            }
            // Start second of the row: position 2 with 4 seconds per page shows "08-12s".
            int from = secondsPerPage * position;
            itemHolder.timeText.setText(String.format(Locale.CHINA, "%02d", from) + "-" + String.format(Locale.CHINA, "%02d", from + secondsPerPage) + "s");
            // A recycled row's old watcher is removed before setText, so filling the field cannot
            // write into the previous row's position.
            if (itemHolder.watcher != null) {
                itemHolder.editText.removeTextChangedListener(itemHolder.watcher);
                itemHolder.watcher = null;
            }
            itemHolder.editText.setText(photo);
            // The field can be edited and the row dragged only when its start lies before the
            // estimated end.
            if (totalDuration > from * 1000) {
                itemHolder.editText.setEnabled(true);
                itemHolder.watcher = new DraftTextWatcher(itemHolder.editText, position);
                itemHolder.editText.addTextChangedListener(itemHolder.watcher);
                itemHolder.dragIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.editText.setEnabled(false);
                itemHolder.dragIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public void onDrop(int from, int to) {
            // Swaps the captions at the two positions and redraws the list.
            String fromItem = textContents.get(from);
            String toItem = textContents.get(to);
            textContents.set(from, toItem);
            textContents.set(to, fromItem);
            adapter.notifyDataSetChanged();

            int f = secondsPerPage * to;
            if (totalDuration > f * 1000) {
                textContents.set(from, toItem);
                textContents.set(to, fromItem);
                adapter.notifyDataSetChanged();
            }
            // Gives touch handling back to both scroll views once the drag ends; onDragStart
            // blocked it.
            scrollView.requestDisallowInterceptTouchEvent(false);
            outerScrollView.requestDisallowInterceptTouchEvent(false);
        }

        @Override
        public void onDragStart(int position) {
            // Both scroll views stop intercepting touches so the vertical drag reaches the list
            // instead of scrolling the page.
            adapter.notifyDataSetChanged();
            scrollView.requestDisallowInterceptTouchEvent(true);
            outerScrollView.requestDisallowInterceptTouchEvent(true);
        }


        /**
         * Writes typed text back to textContents at the fixed position given when getView binds
         * the row.
         */
        class DraftTextWatcher implements TextWatcher {
            private EditText editText;
            private int position;

            public DraftTextWatcher(EditText editText, int position) {
                this.editText = editText;
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only focused fields write back, so text changes the user did not type into this
                // field are not stored.
                if (editText.hasFocus()) {
                    textContents.set(position, s.toString());
                }
            }
        }

        /**
         * Cached on each row view under a resource-id tag, so recycled rows skip the view lookups.
         */
        class ItemHolder {
            private TextView timeText;
            private EditText editText;
            private ImageView dragIcon;
            private DraftTextWatcher watcher;
        }
    }

}
