/*
 * Bottom-sheet dialog that shows host options in a four-column grid and reports the tapped one to
 * a listener. show() slides the content in and, while hostOptions is still null, enqueues a fetch
 * of the options through ApiClient with a HostOptionsCallback. The adapter reads hostOptions for
 * both item count and binding, so the grid stays empty until that field holds options. Closing
 * happens in two steps: dismiss() only starts the slide-out animation and attaches a
 * DialogDismissListener, and the window itself stays open at that point.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.BaseBean;
import api.ApiClient;
import app.util2.ImageLoader;

import com.galmelix.zhang.gles20.utils.EmptyCheckUtils;

import java.util.List;

public class LiveOptionDialog extends Dialog {


    private Context context;
    private RecyclerView recyclerView;
    private View contentView;
    private OnHostOptionSelectedListener listener;

    public LiveOptionDialog(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void dismiss() {
        // Overrides Dialog.dismiss so the window remains visible while activity_bottom_out plays;
        // nothing here closes it.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_bottom_out);
        contentView.startAnimation(animation);
        animation.setAnimationListener(new DialogDismissListener(this));
    }

    // The dialog's own dismiss, for DialogDismissListener once the slide-out has ended.
    void dismissNow() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_host_option);
        Window window = getWindow();
        // Full app width, no background dimming (dimAmount 0), anchored to the bottom edge; the
        // edited attributes only take effect once written back with setAttributes.
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = MyApplication.getInstance().width();
        params.dimAmount = 0;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

        contentView = findViewById(R.id.dialog_content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Four columns, e.g. six options lay out as one row of four and a second row of two.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HostOptionAdapter();
        recyclerView.setAdapter(adapter);
        // Transparent window background, so only the layout's own views are drawn over the screen.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, which assigns contentView before the
        // slide-in animation below uses it.
        super.show();

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_bottom_in);
        contentView.startAnimation(animation);

        // Runs on every show, but returns at once after options are already held.
        loadHostOptions();
    }

    public void setListener(OnHostOptionSelectedListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        this.context = context;
        // Window features must be requested before any content is set, which here happens later in
        // onCreate; requesting afterwards makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void loadHostOptions() {
        // Once hostOptions is non-null the request is skipped, so later shows reuse the options
        // already held.
        if (null != hostOptions) return;
        ApiClient.getInstance().getService().getHostOptions().enqueue(new HostOptionsCallback(this));
    }

    /**
     * Package-private, so other classes in this package can reach the adapter and the loaded
     * options.
     */
    HostOptionAdapter adapter;
    HostOptionBean hostOptions;

    private class HostOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;

        public HostOptionViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the same hostOptions.options list the adapter bound
            // from.
            HostOptionItem item=hostOptions.options.get(getAdapterPosition());
            // "place" options are not handled by this dialog
            if (!"place".equals(item.kind)) {
                // The listener is optional; with none set, a non-"place" tap still starts the
                // dismiss animation.
                if(listener!=null)listener.onSelected(item);
                dismiss();
            }
        }
    }

    class HostOptionAdapter extends RecyclerView.Adapter<HostOptionViewHolder> {

        private HostOptionAdapter() {
        }

        @Override
        public HostOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HostOptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_host_option, parent, false));
        }

        @Override
        public void onBindViewHolder(HostOptionViewHolder holder, int position) {
            HostOptionItem item = hostOptions.options.get(position);
            ImageLoader.loadImage(context, item.logo_url, 0, holder.iconView);
            holder.titleView.setText(item.title);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while options have not arrived or the list is empty, so binding never
            // reads a missing list.
            if (null == hostOptions || !EmptyCheckUtils.isNotEmpty(hostOptions.options)) {
                return 0;
            }
            return hostOptions.options.size();
        }
    }

    public interface OnHostOptionSelectedListener {
        void onSelected(HostOptionItem item);
    }

    public static class HostOptionItem implements BaseBean {
        public String logo_url;
        public String kind;
        public String title;
    }

    public static class HostOptionBean implements BaseBean {
        public List<HostOptionItem> options;
    }
}
