/*
 * Shows one storage-space row: the constructors chain down to the three-argument one, which
 * inflates the row layout into this view and caches its icon and three text views. setData then
 * fills them from a StorageBuyInfo.SpaceInfo, loading the icon through ImageLoader and setting
 * title, expiration and space text, and does nothing when the context is null or is a finishing
 * Activity.
 */
package cn.galvivo.modules.cloud_storage.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.modules.cloud_storage.activity.bean.StorageBuyInfo;
import app.util2.ImageLoader;

public class StorageItemView extends LinearLayout {

    public Context context;

    public ImageView icon;
    public TextView title;
    public TextView expiration;
    public TextView space;

    public StorageItemView(Context context) {
        this(context,null);
    }

    public StorageItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StorageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With attachToRoot true the inflated children are added under this LinearLayout and the
        // returned root is this view, so findViewById searches those children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_storage_space_layout,this,true);
        icon = rootView.findViewById(R.id.storage_space_icon);
        title = rootView.findViewById(R.id.storage_space_title);
        expiration = rootView.findViewById(R.id.storage_period_validity);
        space = rootView.findViewById(R.id.storage_space_num);
    }

    public void setData(StorageBuyInfo.SpaceInfo data) {
        if(context==null){
            return;
        }

        // Skipping a finishing Activity keeps the image load and text updates from starting on a
        // screen that is closing.
        if(context instanceof Activity){
            Activity activity = ((Activity) context);
            if(activity==null || activity.isFinishing()){
                return;
            }
        }
        ImageLoader.loadImage(context,data.icon,0,icon);

        title.setText(data.title);
        expiration.setText(data.expiration);
        space.setText(data.space);
    }
}
