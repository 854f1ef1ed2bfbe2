/*
 * Offers a text style picker: a default ConfText followed by one entry per row of
 * InnerHandler.TEXT_STYLES, shown in a TwoWayGridView. The adapter is attached and the lists are
 * filled 200 ms after onCreate, so the grid stays empty until then. The four parallel lists are
 * indexed by grid position. Tapping a cell logs a StatService event, sets the result to that style
 * and its position, and finishes at once. Tapping the empty area finishes with no result set.
 */
package cn.galvivo.ui.activity.slide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.consts.StatConsts;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.server.bean.film.ConfText;
import cn.galvivo.server.bean.film.ScenarioText;
import cn.galvivo.server.handler.film.InnerHandler;

import com.baidu.mobstat.StatService;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.List;

public class TextStyleActivity extends BaseActivity implements View.OnClickListener {
    private TwoWayGridView gridView;

    /**
     * After loadStyles, styles, styleNames and styleLogos all hold the default entry at index 0
     * and the table rows from index 1. styleKeys gets no default entry.
     */
    List<ConfText> styles = new ArrayList<>();
    List<String> styleNames = new ArrayList<>();
    List<String> styleLogos = new ArrayList<>();
    List<String> styleKeys = new ArrayList<>();

    private ConfText defaultStyle;
    private StyleAdapter adapter;
    /**
     * Matched by reference in updateSelection, so only an object taken from styles counts as
     * selected.
     */
    private ConfText selectedStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_text_style);

        overridePendingTransition(R.anim.thumb_cloud_flashin, R.anim.stop);
        findViewById(R.id.emptyView).setOnClickListener(this);

        gridView = (TwoWayGridView) findViewById(R.id.gridView);

        adapter = new StyleAdapter();
        // Attach the adapter and load the styles after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Adapter, click listener and data are all set inside this delayed Runnable.
                // Before it runs, onItemClick cannot fire.
                gridView.setAdapter( adapter );
                gridView.setOnItemClickListener(adapter);

                loadStyles();
            }
        }, 200);

    }

    class StyleAdapter extends BaseAdapter implements com.jess.ui.TwoWayAdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cells are recycled through the holder stored under R.id.style_holder. Position 0 shows
         * the built-in default_style image without a badge, and later positions load their logo
         * and show the badge.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConfText style = styles.get(position);

            ViewHolder vh;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                convertView = inflater.inflate(R.layout.new_item_style, null);
                vh = new ViewHolder();
                vh.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
                vh.badgeImage = (ImageView) convertView.findViewById(R.id.badgeImage);
                vh.checkImage = (ImageView) convertView.findViewById(R.id.checkImage);
                vh.nameText = (TextView) convertView.findViewById(R.id.nameText);
                convertView.setTag(R.id.style_holder, vh);
            } else {
                vh = (ViewHolder) convertView.getTag(R.id.style_holder);
            }

            vh.nameText.setText(styleNames.get(position));

            if (position == 0) {
                vh.thumbImage.setImageResource(R.drawable.default_style);
                vh.badgeImage.setVisibility(View.GONE);
            } else {
                vh.logoPath = styleLogos.get(position);
                ImageLoader2.displayImage(vh.thumbImage, vh.logoPath, null, null, false);
                vh.badgeImage.setVisibility(View.VISIBLE);
            }

            updateSelection(convertView, style);

            return convertView;
        }

        /**
         * The style name is logged before anything else changes. The position is then written into
         * the ConfText's id, which makes the returned object carry its grid index.
         */
        @Override
        public void onItemClick(TwoWayAdapterView<?> parent, final View view, int position, long id) {
            StatService.onEvent(getApplication(), StatConsts.TEXT_STYLE_EVENT, styleNames.get(position));
            ConfText style = styles.get(position);
            style.setId(position);
            selectedStyle = style;

            updateSelection(view, style);

            adapter.notifyDataSetChanged();

            // The result is set and the screen closed within this click, so the check-mark redraw
            // above is not what the user sees before it closes.
            returnResult(selectedStyle, position);
            finish();
        }
    }


    class ViewHolder {
        public ImageView thumbImage;
        public ImageView badgeImage;
        public ImageView checkImage;
        public TextView nameText;
        public String logoPath;
    }

    /**
     * Each TEXT_STYLES row is read as key, name and logo path. The key is used to fetch the
     * ScenarioText whose ConfText becomes the entry. The defaults are inserted at index 0
     * afterwards. For example, three rows give four styles, and row two sits at index 2.
     */
    private void loadStyles() {

        for (String[] s : InnerHandler.TEXT_STYLES) {
            String key = s[0];
            styleKeys.add(key);

            String name = s[1];
            styleNames.add(name);

            String logo = s[2];
            styleLogos.add(logo);

            ScenarioText st = InnerHandler.getInstance().getScenarioText(key);
            styles.add(st.getText());
        }
        defaultStyle = new ConfText();
        styles.add(0, defaultStyle);
        styleLogos.add(0, "");
        styleNames.add(0, MyApplication.getResString(R.string.activity_text_default_font));

        // The "styleId" extra is an index into the shifted list, and a missing extra gives 0, the
        // default style. An index past the end throws IndexOutOfBoundsException.
        selectedStyle = styles.get(getIntent().getIntExtra("styleId", 0));


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emptyView) {
            finish();

        }
    }

    /**
     * Puts the style under "textStyle" together with its grid position and an "mClick" flag of
     * true, and sets RESULT_OK. The caller finishes the activity separately.
     */
    public void returnResult(ConfText style, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("textStyle", style);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        intent.putExtra("mClick", true);
        setResult(RESULT_OK, intent);


    }

    /**
     * Shows the cell's check image only when this exact ConfText object is the selected one, and
     * hides it otherwise.
     */
    public void updateSelection(View view, ConfText style) {
        boolean selected = false;
        if (view != null && style != null) {
            if (selectedStyle == style && selectedStyle != null) {
                selected = true;
            }
            ViewHolder vh = (ViewHolder) view.getTag(R.id.style_holder);
            vh.checkImage.setVisibility(selected == true ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Every close path, whether a style tap or the empty area, plays the flash-out animation after
     * super.finish.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.stop, R.anim.thumb_cloud_flashout);
    }
}
