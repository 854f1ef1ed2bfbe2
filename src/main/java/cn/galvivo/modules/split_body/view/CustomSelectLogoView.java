/*
 * A strip of bitmap thumbnails with a draggable preview image on top; dragging the preview slides
 * it sideways and reports its position as a fraction to a PositionListener. Construction inflates
 * view_select_logo, wires a horizontal RecyclerView to a ThumbAdapter and attaches a touch
 * listener to the preview. The strip's own touch listener consumes every event, so only the
 * preview responds to drags. originX is filled by a post() callback once the preview is laid out,
 * and the drag listener reads it together with lastRawX and the bounds on each gesture.
 */
package cn.galvivo.modules.split_body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.util.AppUtil;

import java.util.ArrayList;

public class CustomSelectLogoView extends FrameLayout {
    public RecyclerView recyclerView;
    public ThumbAdapter thumbAdapter;
    public ImageView previewImage;

    public Context context;
    public int thumbWidth = AppUtil.dp2px(45);

    public View.OnTouchListener touchListener;

    public int maxX;

    /**
     * Drag span of eight thumbnail widths; it sets how far right of the down point the finger may
     * move and is the divisor for fraction.
     */
    public int viewWidth = AppUtil.dp2px(45 * 8);
    /**
     * Raw screen X of the last accepted event; reset to 0 when a gesture ends or is cancelled.
     */
    public float lastRawX = 0;
    public float leftBound = 0;
    public float rightBound = viewWidth;
    public int originX=0;

    public float fraction;//0～1 位置百分比

    public PositionListener listener;


    /**
     * Stores the preview's left edge in screen coordinates; until the posted call runs, originX
     * stays 0.
     */
    private void updateOriginX() {
        int[] location = new int[]{0, 0};
        previewImage.getLocationOnScreen(location);
        originX = location[0];
    }

    {
        maxX = viewWidth;
    }

    /**
     * Builds the listener only; it must run before setOnTouchListener in init, or null would be
     * attached instead.
     */
    public final void initTouchListener() {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        lastRawX = 0;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = event.getRawX();
                        // Example: originX 100 and a touch 20 px into the preview give leftBound
                        // 120 and rightBound 120 plus viewWidth.
                        leftBound = originX + event.getX();
                        rightBound = viewWidth + leftBound;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currRawX = event.getRawX();
                        // Out-of-range moves are consumed without updating lastRawX, so the next
                        // accepted move applies the whole delta since the last accepted one.
                        if (currRawX > rightBound || currRawX < leftBound) {
                            return true;
                        }
                        // offsetLeftAndRight takes whole pixels; for example raw X 150.4 after
                        // 140.0 shifts the preview by 10.
                        int offset = Math.round(currRawX - lastRawX);
                        v.offsetLeftAndRight(offset);
                        if (listener != null) {
                            // Only computed when a listener is set; for example left 180 with
                            // viewWidth 720 gives 0.25.
                            fraction = v.getLeft() * 1.0f / (viewWidth);
                            listener.onPositionChanged(fraction);
                        }
                        lastRawX = currRawX;
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
    }


    public CustomSelectLogoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public CustomSelectLogoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        // With attachToRoot true the inflater returns this view, so the lookups below search the
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_select_logo, this, true);
        recyclerView = view.findViewById(R.id.video_thumb_recyclerview);
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbAdapter();
        recyclerView.setAdapter(thumbAdapter);
        previewImage = view.findViewById(R.id.iv_preview);

        // Posting defers the screen-location read until after layout, when the preview has its
        // real position.
        previewImage.post(() -> updateOriginX());
        initTouchListener();
        previewImage.setOnTouchListener(touchListener);

    }


    public void setDataListList(ArrayList<Bitmap> dataListList) {
        thumbAdapter.replaceBitmaps(dataListList);
    }


    public static class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ViewHolder> {

        public ArrayList<Bitmap> bitmaps = new ArrayList<>();

        /**
         * Keeps the same list instance and copies the items into it; a null argument makes addAll
         * throw NullPointerException.
         */
        public void replaceBitmaps(ArrayList<Bitmap> bitmaps) {
            this.bitmaps.clear();
            this.bitmaps.addAll(bitmaps);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int height = AppUtil.dp2px(60);
            // Width matches the 45 used for viewWidth, so eight items span about the drag range.
            int width = AppUtil.dp2px(45);
            //thumb
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.imageView.setImageBitmap(bitmaps.get(position));
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }
        }
    }

    public interface PositionListener {
        void onPositionChanged(float fraction);
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }
}
