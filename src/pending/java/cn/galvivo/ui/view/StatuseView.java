/*
 * Renders one status post as a compound row. It inflates the item layout, then fills the user
 * header, text, counters, an optional latest-comment box and one media grid from the Statuse
 * passed to setStatuse. The grid shows materials, photos or audios, checked in that order. When
 * the same kind is bound again, it reuses the existing adapter instead of building a new one.
 * Every button press and grid tap goes to a DetailListener set by the host; with no listener, taps
 * do nothing. The inner adapters are non-static, so they share this view's context, cell sizes,
 * listener and current statuse.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.model.Audio;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ui.activity.handler.listitem.FollowButtonHelper;
import cn.galvivo.ui.activity.handler.listitem.FollowClickListener;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import com.umeng.share.R;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
* 一条说说
 */
public class StatuseView extends LinearLayout implements View.OnClickListener {
	/**
	 * Kept for inflating grid cells in the adapters and for the Activity cast in bindData.
	 */
	private Context context;
    private DetailListener detailListener;
    private Statuse statuse;
	private ImageView userIcon;
	private TextView userName;
    private View favButton;
    private ImageView shareButton;
    private TextView favLabel;

	private TextView releasedTime;
    private ImageView followButton;

	private TextView info;

    private View likeButton;
	private TextView likeCount;

    private View commentButton;
    private View commentBox;  //评论所在的空间
    private TextView commentCountLabel;

    private TextView interactCount; //所有互动总计
    private TextView commentAuthor; //评论的人名
    private TextView commentContent; //评论的内容

    private TextView favCount;  //收藏数量

    private View materialsContainer; //素材或照片或声音等内容的父控件
    private GridView gridView;
    /**
     * Pixel sizes computed once in init. bindData reads them to size the grid container, and the
     * adapters read them to size each cell.
     */
    private int materialCellSize, audioRowHeight, photoCellSize;

    private View digestedBadge;  //“精选”标记

    public StatuseView(Context context) {
		super(context);
		init(context);
	}

	public StatuseView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	public StatuseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        init(context);
	}

	private void init(Context context) {
        // Integer division runs left to right, so /3*3 first truncates to a multiple of 3. For
        // example, with width 1080 and dp2px(28)=84, 996/3=332, times 3 is 996, and over 4 gives
        // 249 px.
        materialCellSize = (MyApplication.d().width() - AppUtil.dp2px(28)) / 3 * 3 / 4;
        // Photo cells split the width less 33dp across four columns; for example, 1080 less 99
        // gives 981/4 = 245 px.
        photoCellSize = (MyApplication.d().width() - AppUtil.dp2px(33)) / 4;
        audioRowHeight = AppUtil.dp2px(90);

		this.context = context;
		// Passing true attaches the inflated children to this LinearLayout, so the findViewById
		// calls below search that tree.
		LayoutInflater.from(context).inflate(R.layout.item_statuse, this, true);
		userIcon = (ImageView) findViewById(R.id.user_icon);
        userIcon.setOnClickListener(this);
        digestedBadge = findViewById(R.id.digestedBadge);
        userName = (TextView) findViewById(R.id.user_name);
		releasedTime = (TextView) findViewById(R.id.time);

        followButton = (ImageView) findViewById(R.id.follow_button);
        favButton = findViewById(R.id.favButton);
        favButton.setOnClickListener(this);
        favLabel = (TextView) findViewById(R.id.txtFav);
        shareButton = (ImageView) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);
        likeButton = findViewById(R.id.likeButton);
        likeButton.setOnClickListener(this);
        likeCount = (TextView) findViewById(R.id.like_count);
        commentButton = findViewById(R.id.blogBottom);
        commentButton.setOnClickListener(this);
        commentCountLabel = (TextView) findViewById(R.id.comment_count);
        commentBox = findViewById(R.id.commentBox);

        commentAuthor = (TextView) findViewById(R.id.statusCommentAuthor);
        commentContent  = (TextView) findViewById(R.id.statusCommentContent);

		info = (TextView) findViewById(R.id.info);

        interactCount = (TextView) findViewById(R.id.interactCount);
        interactCount.setOnClickListener(this);

        favCount = (TextView) findViewById(R.id.txtFavCount);  //收藏数量
        materialsContainer = findViewById(R.id.materialsBox);
        gridView = (GridView) findViewById(R.id.materialsGridView);
	}

	/**
	 * Stores the post and repaints every field from it. When the view is recycled in a list, call
	 * this again with each new item, since all shown state comes from the statuse field.
	 */
	public void setStatuse(Statuse statuse) {
		this.statuse = statuse;
        bindData();
	}

    private void bindData() {
        ImageLoader2.load(userIcon, statuse.getUserIcon(), null,
                R.drawable.fxdh_placeholder, false);
        digestedBadge.setVisibility(statuse.getDigested() ? VISIBLE : GONE);
        userName.setText(statuse.getUserName());
        releasedTime.setText(TimeFormatter.getMySringTime(statuse
				.getReleasedAt()));

        // The follow button is made visible and given a listener only when the helper accepts this
        // user and follow state. The listener casts the view's context to Activity, so this view
        // must be created with an Activity context or a ClassCastException results.
        if (FollowButtonHelper.bindFollowState(statuse.getFollowState(), followButton, statuse.getUserId())) {
            followButton.setVisibility(VISIBLE);
            followButton.setOnClickListener(new FollowClickListener((Activity) context, statuse, followButton, "post"));
        }

		info.setText(statuse.getInfo());

        //所有互动
        interactCount.setText(getContext().getString(R.string.interact_count) + (statuse.getFavCount() + statuse.getLikeCount() + statuse.getCommentCount()));
        interactCount.setTextSize(10);

        //是否被本用户收藏
        favButton.setSelected(statuse.getFaved());
        favLabel.setText(statuse.getFaved()
                ? getContext().getString(R.string.faved)
                : getContext().getString(R.string.fav));

        likeButton.setSelected(statuse.getLiked());

        favCount.setText("" + statuse.getFavCount()); //收藏数量
        likeCount.setText("" + statuse.getLikeCount());
        commentCountLabel.setText(getContext().getString(R.string.comment) + "("
                + statuse.getCommentCount() + ")");

        // The latest-comment preview appears only when its content is non-empty. Otherwise the
        // whole box is set to GONE, so it takes no space.
        if (ListUtil.isNotEmpty(statuse.getCommentContent())) {
            commentBox.setVisibility(VISIBLE);
            commentAuthor.setText(statuse.getCommentName() + ":");
            commentContent.setText(statuse.getCommentContent());

        } else  {
            commentBox.setVisibility(GONE);
        }

        // Only one kind of media is shown: materials win over photos, and photos win over audios.
        // The container height is set by hand to rows times cell height plus a 5dp gap above,
        // between and below the rows.
        if (ListUtil.isNotEmpty(statuse.getMaterials())) {
            gridView.setNumColumns(3);
            // Ceiling division: 4 materials give 4/3=1 plus 1 for the remainder, so 2 rows, and
            // the height is 2 cells plus 3 gaps.
            int rows = statuse.getMaterials().size() / 3
                    + (statuse.getMaterials().size() % 3 != 0 ? 1 : 0);
            int cm = materialCellSize * rows + (rows + 1) * AppUtil.dp2px(5);
            materialsContainer.getLayoutParams().height = cm;

            // An adapter of the same type has its list swapped and is notified; any other adapter,
            // or none, is replaced by a new one. The click listener is set again in both branches.
            if (gridView.getAdapter() != null
                    && gridView.getAdapter() instanceof MaterialAdapter) {
                MaterialAdapter adapter = (MaterialAdapter) gridView.getAdapter();
                adapter.setMaterials(statuse.getMaterials());
                gridView.setOnItemClickListener(adapter);
            } else {
                MaterialAdapter adapter = new MaterialAdapter(statuse.getMaterials());
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(adapter);
            }
        } else if (ListUtil.isNotEmpty(statuse.getPhotos())) {
            gridView.setNumColumns(4);
            // Same ceiling division over four columns; for example, 5 photos give 5/4=1 plus 1, so
            // 2 rows.
            int rows = statuse.getPhotos().size() / 4
                    + (statuse.getPhotos().size() % 4 != 0 ? 1 : 0);
            int cm = photoCellSize * rows + (rows + 1) * AppUtil.dp2px(5);
            materialsContainer.getLayoutParams().height = cm;

            if (gridView.getAdapter() != null
                    && gridView.getAdapter() instanceof PhotoAdapter) {
                PhotoAdapter adapter = (PhotoAdapter) gridView.getAdapter();
                adapter.setPhotos(statuse.getPhotos());
                gridView.setOnItemClickListener(adapter);
            } else {
                PhotoAdapter adapter = new PhotoAdapter(statuse.getPhotos());
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(adapter);
            }
        } else if (ListUtil.isNotEmpty(statuse.getAudios())) {
            gridView.setNumColumns(1);
            // Audios use one column, so each audio is its own row of fixed audioRowHeight.
            int rows = statuse.getAudios().size();
            int cm = audioRowHeight * rows + (rows + 1) * AppUtil.dp2px(5);
            materialsContainer.getLayoutParams().height = cm;

            if (gridView.getAdapter() != null
                    && gridView.getAdapter() instanceof AudioAdapter) {
                AudioAdapter adapter = (AudioAdapter) gridView.getAdapter();
                adapter.setAudios(statuse.getAudios());
            } else {
                AudioAdapter adapter = new AudioAdapter(statuse.getAudios());
                gridView.setAdapter(adapter);
            }
            // Audio rows take taps through their own select view in AudioAdapter, so grid item
            // clicks are cleared.
            gridView.setOnItemClickListener(null);
        } else {
            // With no media, the container collapses to zero height and the adapter is dropped, so
            // cells from a previous post are not shown.
            materialsContainer.getLayoutParams().height = 0;
            gridView.setAdapter(null);
            gridView.setOnItemClickListener(null);
        }
    }

    public void setDetailListener(DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    @Override
    public void onClick(View v) {
        if (detailListener != null && detailListener.isClickEnabled()) {
            if (v == favButton) {
                detailListener.onFavClicked();
            } else if (v == shareButton) {
                detailListener.onShareClicked();
            } else if (v == likeButton) {
                detailListener.onLikeClicked();
            } else if (v == commentButton) {
                detailListener.onCommentClicked();
            } else if (v == userIcon) {
                detailListener.onUserIconClicked();
            } else if (v == interactCount) {
                detailListener.onCommentCountClicked();
            }
        }
    }

    /**
     * Lists the audios of the bound post in one column. Each row's select view reports taps to the
     * listener, passing the audio shown in that row.
     */
    public class AudioAdapter extends BaseAdapter {
        private List<Audio> audios;
        
        public AudioAdapter(List<Audio> audios) {
            this.audios = audios;
        }

        /**
         * Stores the given list reference and asks the grid to redraw.
         */
        public void setAudios(List<Audio> audios) {
            this.audios = audios;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return audios.size();
        }

        public Audio getAudio(int position) {
            return audios.get(position);
        }
        
        @Override
        public Object getItem(int position) {
            return getAudio(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Audio audio = getAudio(position);
            AudioHolder holder;
            // Newly inflated rows keep their holder under the R.id.item_tag key, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_audio_horizontal, null);
                holder = new AudioHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.user_icon);
                holder.selectView = (ImageView) convertView.findViewById(R.id.checkBox);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.artistView = (TextView) convertView.findViewById(R.id.item_msg);
                convertView.setTag(R.id.item_tag, holder);
            } else {
                holder = (AudioHolder) convertView.getTag(R.id.item_tag);
            }
            
            
            // Without a logo path, the default cover is shown and the cached path is cleared, so a
            // later real path loads again. With a path, loading runs only when it differs from the
            // one this recycled row already shows.
            if (!ListUtil.isNotEmpty(audio.getLogoPath())) {
                holder.logoPath = null;
                holder.cover.setImageResource(R.drawable.ic_music_cover);
            } else {
                if (!audio.getLogoPath().equals(holder.logoPath)) {
                    holder.logoPath = audio.getLogoPath();
                    ImageLoader.load(holder.cover, audio.getLogoPath());
                }
            }
            
            holder.nameView.setText(audio.getName());
            holder.artistView.setText(audio.getArtist());

            // Selection state and the tap handler are set only when a listener exists. A new click
            // listener is made on every bind so it holds this row's audio, while statuse inside it
            // is the outer field, read at click time.
            if (detailListener != null) {
                holder.selectView.setSelected(detailListener.isAudioSelected(audio));
                holder.selectView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailListener.onAudioClicked(v, statuse, audio);
                    }
                });
            }
            
            return convertView;
        }

        public class AudioHolder {
            public ImageView cover;
            public ImageView selectView;

            public String logoPath;
            private TextView nameView;
            private TextView artistView;
        }
    };

    /**
     * Three-column material grid that also acts as the grid's item-click listener, passing taps to
     * onMaterialClicked when a listener is set.
     */
    public class MaterialAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private List<Material> materials;

		public MaterialAdapter(List<Material> materials) {
			this.materials = materials;
		}

        public void setMaterials(List<Material> materials) {
            this.materials = materials;
            super.notifyDataSetChanged();
        }

		@Override
		public int getCount() {
			return materials.size();
		}

        public Material getMaterial(int position) {
            return materials.get(position);
        }

		@Override
		public Object getItem(int position) {
			return getMaterial(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Material material = getMaterial(position);
			MaterialHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_material, null);
				holder = new MaterialHolder();
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.logo);
				// Cell height is fixed once, at inflation, from the precomputed materialCellSize.
				holder.thumb.getLayoutParams().height = materialCellSize;
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
                holder.durationView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(R.id.item_tag, holder);
			} else {
				holder = (MaterialHolder) convertView.getTag(R.id.item_tag);
			}

            // The image loads only when this row shows a different logo. The logo path must be
            // non-null, or the equals call throws.
            if (!material.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = material.getLogoPath();
                ImageLoader.load(holder.thumb, material.getLogoPath());
            }

            int seconds = new Random().nextInt(10) + 1;
            holder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
			return convertView;
		}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (detailListener != null) {
                detailListener.onMaterialClicked(parent, view, position, id);
            }
        }

        public class MaterialHolder {
			public ImageView thumb;
            public String logoPath;
			public TextView title;
            public TextView durationView;
		}
	}

    /**
     * Four-column photo grid built like MaterialAdapter, with photoCellSize cells and taps sent to
     * onPhotoClicked.
     */
    public class PhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private List<Photo> photos;

		public PhotoAdapter(List<Photo> photos) {
			this.photos = photos;
		}

        public void setPhotos(List<Photo> photos) {
            this.photos = photos;
            super.notifyDataSetChanged();
        }

		@Override
		public int getCount() {
			return photos.size();
		}

        public Photo getPhoto(int position) {
            return photos.get(position);
        }

		@Override
		public Object getItem(int position) {
			return getPhoto(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Photo photo = getPhoto(position);
			PhotoHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_photo, null);
				holder = new PhotoHolder();
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.logo);
				// Set only at inflation; recycled cells keep this height.
				holder.thumb.getLayoutParams().height = photoCellSize;
				convertView.setTag(R.id.item_tag, holder);
			} else {
				holder = (PhotoHolder) convertView.getTag(R.id.item_tag);
			}

            // Same reload guard as for materials: loading is skipped when the recycled cell
            // already shows this path, and a null path throws here.
            if (!photo.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = photo.getLogoPath();
                ImageLoader.load(holder.thumb, photo.getLogoPath());
            }
			return convertView;
		}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (detailListener != null) {
                detailListener.onPhotoClicked(parent, view, position, id);
            }
        }

        public class PhotoHolder {
			public ImageView thumb;
            public String logoPath;
		}
	}

    /**
     * Host callbacks for this view. isClickEnabled gates only the buttons handled in onClick, not
     * grid item taps or audio select taps. isAudioSelected is asked on every audio row bind.
     */
    public static interface DetailListener {
        public boolean isClickEnabled();
        public void onMaterialClicked(AdapterView<?> parent, View view, int position, long id);
        public void onFavClicked();
        public void onShareClicked();
        public void onLikeClicked();
        public void onPhotoClicked(AdapterView<?> parent, View view, int position, long id);
        public void onCommentClicked();
        public void onCommentCountClicked();
        public void onUserIconClicked();
        public boolean isAudioSelected(Audio audio);
        public void onAudioClicked(View view, Statuse statuse, Audio audio);
    }
}
