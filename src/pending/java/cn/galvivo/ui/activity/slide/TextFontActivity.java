/*
 * Shows the default font followed by the fonts from FontHandler in a TwoWayGridView, and returns
 * the chosen Font as a Serializable "font" extra. The font passed in, or the default entry when
 * none is passed, starts as the selection. Tapping a cell moves the selection and redraws the grid
 * so only that cell shows its check image. A click on the confirm button sets the result. Any
 * click handled by onClick finishes the screen with the flash-out animation.
 */
package cn.galvivo.ui.activity.slide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.bean.Font;
import cn.galvivo.handler.FontHandler;
import cn.galvivo.helper.ImageLoader;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.List;

public class TextFontActivity extends BaseActivity implements View.OnClickListener {
    private TwoWayGridView gridView;

    private List<Font> fontList = new ArrayList<>();
    /**
     * Built in loadFonts and always kept at index 0 of fontList.
     */
    private Font defaultFont;
    private FontAdapter adapter;
    /**
     * Compared by id in updateSelection, so a font received through the intent matches the list
     * entry with the same id even when it is a different object.
     */
    private Font selectedFont;
    private ImageView backButton, confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_text_style);

        overridePendingTransition(R.anim.thumb_cloud_flashin, R.anim.stop);

        findViewById(R.id.emptyView).setOnClickListener(this );

        selectedFont = (Font) getIntent().getSerializableExtra("font");

        backButton = (ImageView) findViewById(R.id.nav_back_button_bg);
        confirmButton = (ImageView) findViewById(R.id.nav_confirm_button_bg);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        gridView = (TwoWayGridView) findViewById(R.id.gridView);
        adapter = new FontAdapter();
        gridView.setAdapter( adapter );
        gridView.setOnItemClickListener(adapter);
        // loadFonts must run before the null check below, since defaultFont is only assigned
        // there.
        loadFonts();

        if( selectedFont == null ) {
            selectedFont = defaultFont;
        }
    }

    /**
     * Both supplies the cells and handles taps, so a tap only moves selectedFont and asks every
     * visible cell to redraw its check image.
     */
    class FontAdapter extends BaseAdapter implements com.jess.ui.TwoWayAdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return fontList.size();
        }

        @Override
        public Object getItem(int position) {
            return getFont(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Font getFont(int position) {
            return fontList.get(position);
        }

        /**
         * Cells are recycled through the holder stored under R.id.holder. Position 0 is always the
         * default entry: it uses the built-in default_style image, hides the badge and clears
         * logoPath. Every other position loads the font's logo and shows the badge.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Font font = fontList.get(position);

            ViewHolder vh;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                convertView = inflater.inflate(R.layout.new_item_style, null);
                vh = new ViewHolder();
                vh.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
                vh.badgeImage = (ImageView) convertView.findViewById(R.id.badgeImage);
                vh.checkImage = (ImageView) convertView.findViewById(R.id.checkImage);
                vh.nameText = (TextView) convertView.findViewById(R.id.nameText);
                convertView.setTag(R.id.holder, vh);
            } else {
                vh = (ViewHolder) convertView.getTag(R.id.holder);
            }

            vh.nameText.setText(font.getName());

            if (position == 0) {
                vh.logoPath = null;
                vh.thumbImage.setImageResource(R.drawable.default_style);
                vh.badgeImage.setVisibility(View.GONE);
            } else {
                vh.logoPath = font.getLogoPath();
                ImageLoader.displayImage(vh.thumbImage, vh.logoPath);
                vh.badgeImage.setVisibility(View.VISIBLE);
            }

            updateSelection(convertView, font);

            return convertView;
        }

        /**
         * No result is set here. The choice is only returned when the confirm button is clicked.
         */
        @Override
        public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
            selectedFont = fontList.get(position);

            notifyDataSetChanged();
        }
    }//FontAdapter


    /**
     * Cached child views of one grid cell. logoPath records the logo last requested for that cell,
     * null for the default entry.
     */
    class ViewHolder {
        public ImageView thumbImage;
        public ImageView badgeImage;
        public ImageView checkImage;
        public TextView nameText;
        public String logoPath;
    }

    /**
     * Clearing first keeps a repeated call from doubling the list. The default entry always goes
     * in before the FontHandler fonts.
     */
    private void loadFonts() {
        fontList.clear();

        defaultFont = new Font();
        defaultFont.setName(getString(R.string.activity_text_default_font));
        defaultFont.setId(2455);
        fontList.add(defaultFont);

        fontList.addAll(FontHandler.getInstance().getFonts());

        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the cell's check image visible only when its font's id equals the selected font's id,
     * and invisible otherwise.
     */
    private void updateSelection(View view, Font font) {
        boolean selected = false;
        if (view != null && font != null) {
            if (selectedFont.getId().equals(font.getId()) && selectedFont != null) {
                selected = true;
            }
            ViewHolder vh = (ViewHolder) view.getTag(R.id.holder);
            vh.checkImage.setVisibility(selected == true ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Only the confirm button sets RESULT_OK with the selected font. The back button and the empty
     * area finish with no result set.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() != R.id.emptyView) {
            if (v == confirmButton) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("font", selectedFont);
                intent.putExtras(bundle);
                this.setResult(RESULT_OK, intent);
            } else if (v == backButton) {

            }
        }
        finish();
    }

    /**
     * The exit animation is applied after super.finish, so every close path, including the confirm
     * click, uses it.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.stop, R.anim.thumb_cloud_flashout);
    }
}
