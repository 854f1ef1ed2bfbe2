package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;
import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import net.soulwolf.widget.ratiolayout.widget.RatioCardView;

public class MainHot3SubAdapter extends RecyclerView.Adapter {
    public Context context;
    public FragmentManager fragmentManager;
    public List<MainHot3Bean.ItemsBean> items;
    public String pageSource;

    /**
     * Public flags that callers read and toggle; none of the code here reads them.
     */
    public boolean likeClickEnabled = true;

    public boolean autoPlayEnabled = true;
    public boolean autoPlayEnabled2 = true;

    public Runnable completeTask;
    public Runnable dismissBubbleRunnable;
    /**
     * Starts as true; the code here never changes it.
     */
    public boolean guideShown = true;

    ///////////////////////////////////////////////////////////////////////////
    // viewholder
    ///////////////////////////////////////////////////////////////////////////

    public class TopicHolder extends TopicBaseHolder {

        public RecyclerView photoList;
        public PhotoPreviewAdapter photoAdapter;

        /**
         * The layout must contain photo_list, or photoList is null and any later use of it will
         * fail.
         */
        public TopicHolder(View itemView) {
            super(itemView);
            photoList = (RecyclerView) itemView.findViewById(R.id.photo_list);
        }
    }

    /**
     * Each thumbnail is one SingleImageHolder; tapping it opens the full-screen preview over all
     * the photos, starting at the tapped one.
     */
    public class PhotoPreviewAdapter extends RecyclerView.Adapter {

        public MainHot3Bean.ItemsBean item;
        public int itemPosition;
        public List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos;
        public Context context;
        public AITips tip ;
        public ArrayList<String> logoPaths ;
        public PhotoPreviewAdapter(Context context, List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos) {
            this.context = context;
            this.photos = photos;
            // The preview list keeps its own copy of the paths, taken once here. If the photos
            // list changes later, the preview screen still shows the old paths until a new adapter
            // is built.
            logoPaths = new ArrayList<>();
            // A null photos list leaves the paths empty and makes getItemCount return 0, so
            // onBindViewHolder is never called with null photos.
            if (photos!=null) {
                for (int i = 0; i < photos.size(); i++) {
                    logoPaths.add(photos.get(i).getLogo_path());
                }
            }
        }

        /**
         * Set the tip before the user taps, because the click handler reads this field when the
         * tap happens.
         */
        public void setTip(AITips tip) {
            this.tip = tip;
        }

        /**
         * The item and its position in the outer list are stored for the caller's use; nothing in
         * this adapter reads them.
         */
        public void setItem(MainHot3Bean.ItemsBean item, int itemPosition) {
            this.item = item;
            this.itemPosition = itemPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root's layout params, so the cell falls back
            // to RecyclerView's default size, not the one in the XML.
            return new SingleImageHolder(LayoutInflater.from(context).inflate(R.layout.fragment_main_item_single_image, null));
        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SingleImageHolder singleImageHolder = (SingleImageHolder)holder;

            // Assumes photos is not null whenever a position is bound, which the item count
            // guarantees.
            String logo_path = photos.get(position).getLogo_path();

            ImageLoader.loadImageWithDefaults(context, logo_path, R.drawable.cool_bg, singleImageHolder.image);

            singleImageHolder.image.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The event is logged before the preview opens, on every tap, whether or not a
                    // tip is set.
                    StatUtil.onEvent(51704004, getStatParams(MainHot3SubAdapter.this));
                    // With a tip, the preview shows the tip icon and title as well; without one,
                    // the plain overload opens just the images.
                    if (tip!=null){
                        // The adapter position is read at tap time rather than the bound position,
                        // so the preview opens on the right image even after items move. It can be
                        // NO_POSITION (-1) if the holder was detached before the tap.
                        PhotoMultiPreviewActivity.showActivity(context, tip.tip_icon_url, tip.title, logoPaths, false, false, holder.getAdapterPosition(), true);
                    }else{
                        PhotoMultiPreviewActivity.showActivity(context, logoPaths, false, false, holder.getAdapterPosition(), true);
                    }
                }
            });
        }
    }

    public class ListSectionHolder extends RecyclerView.ViewHolder {

        public TextView titleView, rightTitleView;
        public RecyclerView list;

        public ListSectionHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            rightTitleView = (TextView) itemView.findViewById(2131369802);
            list = (RecyclerView) itemView.findViewById(2131366925);
        }
    }

    public class GroupHolder extends RecyclerView.ViewHolder {

        public TextView titleView, rightTitleView;
        public ViewPager groupViewPager;

        public GroupHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            rightTitleView = (TextView) itemView.findViewById(2131370085);
            groupViewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        }
    }

    public class RecruitHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView, descView, contentView;

        public RecruitHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);

            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    public class TopicTwoPhotoHolder extends TopicBaseHolder {
        public ImageView photo1;
        public ImageView photo2;


        /**
         * These holders are built with no item view, so their photo fields start as null and super
         * gets a null view. RecyclerView.ViewHolder throws on a null view, so calling this
         * constructor fails.
         */
        protected TopicTwoPhotoHolder() {
            super((View) null);
        }
    }

    public class TopicThreePhotoHolder extends TopicBaseHolder {
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;


        protected TopicThreePhotoHolder() {
            super((View) null);
        }
    }

    public class TopicFourPhotoHolder extends TopicBaseHolder {
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
        public ImageView photo4;

        protected TopicFourPhotoHolder() {
            super((View) null);
        }
    }

    public class TopicFivePhotoHolder extends TopicBaseHolder {
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
        public ImageView photo4;
        public ImageView photo5;

        protected TopicFivePhotoHolder() {
            super((View) null);
        }
    }

    public class SchoolHolder extends RecyclerView.ViewHolder {

        public TextView titleView, subtitleView;
        public RecyclerView recyclerView;
        public RelativeLayout container;

        public SchoolHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            container = (RelativeLayout) itemView.findViewById(2131362684);
        }
    }

    public class PoetryHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RecyclerView recyclerView;

        public PoetryHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(2131369967);
            recyclerView = (RecyclerView) itemView.findViewById(2131366910);
        }
    }

    public class AnchorsHolder extends RecyclerView.ViewHolder {

        public RatioCardView cardLeft;
        public RatioCardView cardRight;

        public ImageView avatarLeft;
        public ImageView avatarRight;

        public ImageView badgeLeft;
        public ImageView badgeRight;

        public TextView nameLeft;
        public TextView nameRight;

        public ImageView levelLeft;
        public ImageView levelRight;

        public TextView titleText;
        public TextView descLeft;
        public TextView descRight;

        public TextView statusLeft;
        public TextView statusRight;


        public AnchorsHolder(View itemView) {
            super(itemView);

            cardLeft = (RatioCardView) itemView.findViewById(R.id.card_left);
            cardRight = (RatioCardView) itemView.findViewById(R.id.card_right);

            avatarLeft= (ImageView) itemView.findViewById(R.id.iv_avatar_left);
            avatarRight= (ImageView) itemView.findViewById(R.id.iv_avatar_right);

            badgeLeft= (ImageView) itemView.findViewById(R.id.badge_left);
            badgeRight= (ImageView) itemView.findViewById(R.id.badge_right);

            nameLeft= (TextView) itemView.findViewById(R.id.tv_name_left);
            nameRight = (TextView) itemView.findViewById(R.id.tv_name_right);

            levelLeft = (ImageView) itemView.findViewById(R.id.iv_level_left);
            levelRight = (ImageView) itemView.findViewById(R.id.iv_level_right);

            titleText = (TextView) itemView.findViewById(2131369800);

            descLeft = (TextView) itemView.findViewById(R.id.tv_desc_left);
            descRight = (TextView) itemView.findViewById(R.id.tv_desc_right);

            statusLeft= (TextView) itemView.findViewById(R.id.tv_status_left);
            statusRight= (TextView) itemView.findViewById(R.id.tv_status_right);
        }
    }

    public class TravelHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public TextView titleView;
        public TextView moreTitleView;
        public RelativeLayout container;

        public TravelHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(2131366925);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            moreTitleView = (TextView) itemView.findViewById(2131369797);
            container = (RelativeLayout) itemView.findViewById(2131367318);
        }
    }

    public class ItemCardHolder extends RecyclerView.ViewHolder {

        public LinearLayout bottomBar;

        public RelativeLayout left;
        public RelativeLayout right;

        public ImageView leftIcon;
        public ImageView rightIcon;

        public TextView leftText;
        public TextView rightText;

        public TextView countText;

        public ItemCardHolder(View itemView) {
            super(itemView);
            leftIcon = (ImageView) itemView.findViewById(R.id.iv_left);
            rightIcon = (ImageView) itemView.findViewById(R.id.iv_right);

            left = (RelativeLayout) itemView.findViewById(R.id.left);
            right = (RelativeLayout) itemView.findViewById(R.id.right);

            leftText = (TextView) itemView.findViewById(R.id.tv_left);
            rightText = (TextView) itemView.findViewById(R.id.tv_right);

            bottomBar = (LinearLayout) itemView.findViewById(R.id.bottom_bar);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    public class HorizontalListHolder extends RecyclerView.ViewHolder {

        public RecyclerView list;
        public LinearLayout container;
        public RelativeLayout header;

        public HorizontalListHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(2131365874);

            header = (RelativeLayout) itemView.findViewById(R.id.header);

            list = (RecyclerView) itemView.findViewById(2131366906);
            // The layout must contain this list id, or addItemDecoration throws a
            // NullPointerException here.
            list.addItemDecoration(decoration);
        }

        /**
         * Field initializers run before the constructor body, so this decoration already exists
         * when the constructor adds it to the list. Each holder creates its own instance, and the
         * spacing is converted from dp when the holder is built.
         */
        public RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {

            // Base spacing of 8dp; shifting left by one doubles it to 16dp for the outer edges.
            public int spacing = AppUtil.dp2px(8);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // getChildAdapterPosition can return NO_POSITION (-1) for a view being removed;
                // that matches neither the first nor the last case, so such a view gets only the
                // 12dp right margin.
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = parent.getAdapter();

                // The last item gets a doubled right margin of 16dp instead of the usual 12dp;
                // when it is also the first, as in a one-item list, it gets the 16dp left margin
                // too.
                if (position == adapter.getItemCount() - 1) {
                    //最后一个右边距加倍
                    if (position == 0) {
                        outRect.left = spacing << 1;
                    }
                    outRect.right = spacing << 1;
                } else {
                    if (position == 0) {
                        outRect.left = spacing << 1;
                    }
                    // Gap between neighbouring items, 12dp, a little narrower than the 16dp outer
                    // edges.
                    outRect.right = AppUtil.dp2px(12);
                }
            }
        };
    }

    public class SingleImageHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public SingleImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
