/*
 * Shows short-film templates in a grid built from a list adapter whose rows each hold four
 * template cards, with a footer panel under the row that holds the selected template. Each row's
 * cards are bound from the template store by absolute index, position × 4 + column. Tapping a card
 * either selects it, which clears every other template's flag, tells the fragment and redraws the
 * list, or starts its download through the presenter. The footer shows the photo limits or the
 * note of the current special effect from the shared edit manager, plus the count of chosen
 * photos. Tapping the count opens the secondary photo editor. View holders are cached in view tags
 * so recycled rows skip the lookups.
 */
package app.shortfilm.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.activity.SecondaryPhotosEditActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.fragment.VideoDetailEditSpecialEffectFragment;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.modules.short_film.view.DownloadProgressCircleView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import analytics2.StatUtil;

import java.util.HashMap;
import java.util.Map;

import app.config.AppConfig;

import app.util2.ImageLoader;

import pelsario.ShortFilmTemplateStore;

/**
 * List adapter in which each list row is four grid cells, so list positions are row indices and
 * not template indices.
 */
public class TemplateGridAdapter extends BaseAdapter {

    private VideoDetailEditSpecialEffectFragment fragment;
    private LayoutInflater inflater;
    private DownloadPresenter presenter;

    /**
     * Flat template list read by absolute index; both the row count and the click handling read it
     * live rather than keeping a copy.
     */
    private ShortFilmTemplateStore dataProvider;

    /**
     * Stat parameters built once in the constructor and sent when the photo count is tapped, so
     * "vip" reflects the user signed in when the adapter was made.
     */
    private Map<String, String> params = new HashMap<>();

    public TemplateGridAdapter(VideoDetailEditSpecialEffectFragment fragment, ShortFilmTemplateStore dataProvider, DownloadPresenter presenter) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
        this.dataProvider = dataProvider;
        this.presenter = presenter;

        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", "short");

        // Without a current user the "vip" key is simply left out of the stat parameters.
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }

    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 10 templates give 10 / 4 = 2 with remainder 2, so 3 rows; 0
        // templates give 0 rows.
        int count = dataProvider.getTemplateCount();
        int rowCount = count / 4;
        if (count % 4 > 0) {
            rowCount = rowCount + 1;
        }
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no single backing object, so callers must not rely on this value.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its tagged RowHolder, so only new rows are inflated and looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_select_template_item, parent, false);
        }

        RowHolder holder = getRowHolder(convertView);
        // Only the row holding the selected template shows the footer: a selected index of 6 gives
        // 6 / 4 = 1, so row 1 shows it and every other row hides it.
        if (fragment.findSelectedPosition() / 4 == position) {
            fragment.setSelectedIndex(position);
            holder.pageView.setVisibility(View.VISIBLE);
            FooterHolder footerHolder = getFooterHolder(holder.pageView);

            VideoDetailEditManager manager = VideoDetailEditManager.INS;
            final ShortFilmTemplateListBean.ShortFilmTemplateItemBean vo = manager.getScenario().specialEffect;

            // With no effect, or an effect without a note, the hint shows the allowed photo range
            // (1 to 200 by default, or the effect's own limits) and its click listener is cleared
            // so a recycled footer does not open a stale dialog.
            if (vo == null || TextUtils.isEmpty(vo.mark)) {
                footerHolder.hintView.setOnClickListener(null);
                int min = 1;
                int max = 200;
                if (vo != null) {
                    min = vo.photo_min_count;
                    max = vo.photo_max_count;
                }
                footerHolder.hintView.setText("可选" + min + "-" + max + "张");
            } else {
                // With a note, the hint shows the note after a fixed prefix and becomes tappable
                // to show the full note in a dialog; the event logged at the end of this branch
                // fires on every bind of the footer, not only once.
                footerHolder.hintView.setText(fragment.getActivity().getApplicationContext().getString(R.string.template_hint)
                        + vo.mark);
                footerHolder.hintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatUtil.onEvent(60010002);
                        if (ActivityUtils.isActivityAlive(fragment.getActivity())) {
                            // The dialog text puts the template name in brackets ahead of its
                            // note; vo is captured final, so the dialog shows the effect that was
                            // current at bind time.
                            String content = "【" + vo.name + "模版】" + vo.mark;
                            CommonDialog.showWithHeaderTitle(fragment.getActivity(),
                                    fragment.getActivity().getString(R.string.text_template_desc),
                                    content,
                                    fragment.getActivity().getString(R.string.know),
                                    new CommonDialog.ActionListener() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            StatUtil.onEvent(60010003);
                                        }
                                    });
                        }
                    }
                });
                StatUtil.onEvent(60010001);
            }

            // Reads the photo count from the shared edit manager on each bind, so the text only
            // refreshes when the list is redrawn.
            int count = manager.getScenario().data.photos.size();
            footerHolder.countView.setText("已选" + count + "张");
            footerHolder.countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatUtil.onEvent(20422, params);
                    SecondaryPhotosEditActivity.Companion.launch(fragment.getActivity());
                }
            });

        } else {
            // Hidden with GONE so a recycled row that once held the selection does not keep a
            // footer or take up its space.
            holder.pageView.setVisibility(View.GONE);
        }
        // handle items and their views
        for (int col = 0; col < 4; col++) {

            // Row 2, column 1 maps to template 2 × 4 + 1 = 9.
            final int itemPosition = position * 4 + col;

            // The last row may be partial; columns past the template count are hidden and lose
            // their click listener.
            if (itemPosition >= dataProvider.getTemplateCount()) {
                holder.itemViews[col].setVisibility(View.INVISIBLE);
                holder.itemViews[col].setOnClickListener(null);
                continue;
            }
            holder.itemViews[col].setVisibility(View.VISIBLE);

            // The ItemHolder was put on each card's tag by getRowHolder, so no lookup happens
            // here.
            ItemHolder itemHolder = (ItemHolder) holder.itemViews[col].getTag();
            bindItem(itemPosition, itemHolder);


            // A new listener is set on each bind because a recycled card must act on its new
            // itemPosition.
            holder.itemViews[col].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The template is fetched at click time so the flags checked below are current
                    // rather than those seen at bind time.
                    final ShortFilmTemplateListBean.ShortFilmTemplateItemBean vo = dataProvider.getTemplateItem(itemPosition);
                    Map<String, String> map = new HashMap<>();
                    map.put("template_id", vo.template_id);
                    StatUtil.onEvent(20419, map);
                    // A tap on the template already in use does nothing, except at position 0,
                    // which is handled again on each tap.
                    if (itemPosition != 0 && fragment.getCurrentIndex() == itemPosition) {
                        return;
                    }

                    // A download already running only brings a toast, so repeated taps cannot
                    // start a second download of the same template.
                    if (vo.isDownLoading) {
                        ToastUtils2.showShortToast(fragment.getActivity(), "正在下载中");
                        return;
                    }

                    // Deselects every template, marks this one, hands it to the fragment and
                    // redraws, which moves the selection frame and the footer to the new row.
                    if (vo.checkAllFilesDownloaded()) {
                        for (int i = 0; i < dataProvider.getTemplateCount(); i++) {
                            dataProvider.getTemplateItem(i).isSelect = false;
                        }
                        vo.isSelect = true;
                        fragment.setSelectedIndex(itemPosition);
                        fragment.selectTemplate(vo);
                        notifyDataSetChanged();
                    } else {
                        // The flag is set before the download starts so later taps hit the check
                        // above and bindItem shows the progress ring.
                        vo.isDownLoading = true;
                        presenter.downloadShortFilm(vo);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Views of one list row: the four cards plus the footer panel below them.
     */
    class RowHolder {
        View[] itemViews = new View[4];
        View pageView;
    }

    class FooterHolder {
        TextView hintView;
        TextView countView;
    }

    /**
     * Fills one card from the template at itemPosition: cover, corner tags, name, download state
     * and selection styling.
     */
    private void bindItem(int itemPosition, ItemHolder holder) {

        ShortFilmTemplateListBean.ShortFilmTemplateItemBean vo = dataProvider.getTemplateItem(itemPosition);

        // The cover tag holds the template id last loaded into it, so a rebind of the same
        // template skips reloading the blurred cover image.
        String tag = (String) holder.cover.getTag();
        if (tag == null || !tag.equals(vo.template_id)) {
            holder.cover.setTag(vo.template_id);
            ImageLoader.loadImageWithBlurTransform(fragment.getActivity(), vo.logo_url, 0, 4, holder.cover);
        }

        // Each corner tag is shown and loaded only when its URL is non-empty, and is hidden with
        // GONE otherwise.
        holder.leftTag.setVisibility(ValidationUtils.isStringNotEmpty(vo.left_tag_url) ? View.VISIBLE : View.GONE);
        holder.rightTag.setVisibility(ValidationUtils.isStringNotEmpty(vo.right_tag_url) ? View.VISIBLE : View.GONE);
        if (ValidationUtils.isStringNotEmpty(vo.left_tag_url)) {
            ImageLoader.loadImage(fragment.getActivity(), vo.left_tag_url, 0, holder.leftTag);
        }
        if (ValidationUtils.isStringNotEmpty(vo.right_tag_url)) {
            ImageLoader.loadImage(fragment.getActivity(), vo.right_tag_url, 0, holder.rightTag);
        }

        holder.nameView.setText(vo.name);
        // The download icon shows only for templates that are neither local nor downloading; the
        // progress ring shows only while downloading, and its value comes from vo.progress.
        holder.downloadIcon.setVisibility(vo.isDownLoading || vo.isLocal ? View.GONE : View.VISIBLE);
        holder.progressView.setVisibility(vo.isDownLoading ? View.VISIBLE : View.GONE);
        if (vo.isDownLoading) {
            holder.progressView.setProgress(vo.progress, null);
        }
        // The selected card gets the frame, the check icon and white text; the others get grey
        // text and the frame hidden with INVISIBLE, so the card keeps its size.
        if (fragment.findSelectedPosition() == itemPosition) {
            holder.selectFrame.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
            fragment.setSelectedIndex(itemPosition);
        } else {
            holder.selectFrame.setVisibility(View.INVISIBLE);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.parseColor("#FF999999"));
        }
    }

    class ItemHolder {
        ImageView cover;
        ImageView leftTag;
        ImageView downloadIcon;
        DownloadProgressCircleView progressView;
        ImageView rightTag;
        TextView nameView;
        RelativeLayout selectFrame;
        ImageView selectedIcon;
    }

    /**
     * Builds the card holder on first use and caches it in the card's tag.
     */
    private ItemHolder getItemHolder(View row) {
        ItemHolder holder = (ItemHolder) row.getTag();
        if (holder == null) {
            holder = new ItemHolder();
            holder.cover = (ImageView) row.findViewById(R.id.card_cover);
            holder.leftTag = (ImageView) row.findViewById(R.id.left_tag);
            holder.downloadIcon = (ImageView) row.findViewById(R.id.download_icon);
            holder.progressView = (DownloadProgressCircleView) row.findViewById(R.id.download_progress);
            holder.rightTag = (ImageView) row.findViewById(R.id.right_tag);
            holder.nameView = (TextView) row.findViewById(R.id.card_name);
            holder.selectFrame = (RelativeLayout) row.findViewById(R.id.select_frame);
            holder.selectedIcon = (ImageView) row.findViewById(R.id.selected_icon);
            row.setTag(holder);
        }
        return holder;
    }

    /**
     * On first use looks up the four cards and the footer and stores each card's ItemHolder in
     * that card's tag, so getView can read it straight back.
     */
    private RowHolder getRowHolder(View row) {
        RowHolder holder = (RowHolder) row.getTag();
        if (holder == null) {
            holder = new RowHolder();
            holder.itemViews[0] = row.findViewById(R.id.card_item_1);
            holder.itemViews[1] = row.findViewById(R.id.card_item_2);
            holder.itemViews[2] = row.findViewById(R.id.card_item_3);
            holder.itemViews[3] = row.findViewById(R.id.card_item_4);
            holder.pageView = row.findViewById(R.id.template_page);

            holder.itemViews[0].setTag(getItemHolder(holder.itemViews[0]));
            holder.itemViews[1].setTag(getItemHolder(holder.itemViews[1]));
            holder.itemViews[2].setTag(getItemHolder(holder.itemViews[2]));
            holder.itemViews[3].setTag(getItemHolder(holder.itemViews[3]));

            row.setTag(holder);
        }
        return holder;
    }

    /**
     * The footer holder is cached in the footer view's own tag, separate from the RowHolder on the
     * row view.
     */
    private FooterHolder getFooterHolder(View row) {
        FooterHolder holder = (FooterHolder) row.getTag();

        if (holder == null) {
            holder = new FooterHolder();
            holder.hintView = (TextView) row.findViewById(R.id.temp_hint);
            holder.countView = (TextView) row.findViewById(R.id.photo_count_hint);
            row.setTag(holder);
        }
        return holder;
    }
}
