/*
 * Shows live entries as avatars, plus an optional trailing "more" cell. The constructor appends an
 * empty entry when exactly eight are passed. That entry has a null id, so getItemViewType gives it
 * type 2 and onCreateViewHolder builds a MoreLivesViewHolder for it; real entries get type 1 and a
 * LiveViewHolder. Binding logs an exposure event for each avatar and wires taps to route jumps.
 * The "more" cell takes its jump target from quanData, which is read at tap time and is set
 * through setQuanData.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;
import analytics2.StatUtil;

import org.json.JSONObject;

public class QuanLiveAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<QuanDataV5.RecLives.Live> lives;
    public QuanDataV5 quanData;

    public void setQuanData(QuanDataV5 quanData) {
        this.quanData = quanData;
    }

    /**
     * The passed list itself is changed and kept, not copied. With exactly 8 entries it grows to
     * 9, so the caller's list also gains the empty entry. Any other size, such as 7 or 9, gets no
     * "more" cell.
     */
    public QuanLiveAdapter(Context context, List list) {
        this.context = context;
        if (list != null && list.size() == 8) {
            QuanDataV5.RecLives.Live live = new QuanDataV5.RecLives.Live();
            list.add(live);
        }
        lives = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on id: a null id gives 2 (the "more" cell) and any other id gives
        // 1.
        if (lives.get(position).id != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return lives.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LiveViewHolder) {
            LiveViewHolder holder = (LiveViewHolder) viewHolder;
            // The avatar is loaded by its file key into the holder's circular image view before
            // the listener is attached.
            ImageLoader.loadImageWithFileKey(context, lives.get(position).icon, 0, holder.avatarView);
            QuanDataV5.RecLives.Live live = lives.get(position);
            // Because this runs on every bind, an entry that scrolls away and is bound again logs
            // a second exposure.
            StatUtil.trackKeyValueEvent("feed_live_item_exp", new KeyValueEvent("anchor_id", live.id + ""),
                    new KeyValueEvent("page_type", "main_follow_top"));
            // The route is captured at bind time, so the tap jumps to the entry bound now. A later
            // bind of the same holder replaces this listener.
            Map live_route = live.live_route;
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    StatUtil.trackKeyValueEvent("feed_live_item_click", new KeyValueEvent("anchor_id", live.id + ""),
                            new KeyValueEvent("page_type", "main_follow_top"));
                    UnifyJumpHandler.INS.jump(context, live_route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (viewHolder instanceof MoreLivesViewHolder) {
            MoreLivesViewHolder holder = (MoreLivesViewHolder) viewHolder;
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // When the target object is absent, the tap is only recorded by the auto-track
                    // helper: no event is sent and no jump is made.
                    JSONObject target = quanData.getTarget();
                    if (target == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    trackEvent(52203005, null);
                    // optJSONObject gives null when the key is missing or is not an object, and
                    // that value is passed to the jump handler unchanged.
                    UnifyJumpHandler.INS.jump(context, target.optJSONObject("more_lives_route"), false);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Sends the event id alone when no parameters are given, and with the map otherwise.
     */
    public final void trackEvent(int event, Map<String, String> map) {
        if (map == null) {
            StatUtil.onEvent(event);
        } else {
            StatUtil.onEvent(event, map);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 1 and 2 are the only values getItemViewType returns.
        switch (viewType) {
            case 1:
                // Inflated with a null root, so the layout's root gets no layout params from the
                // RecyclerView parent at this point.
                viewHolder = new LiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quan_main_live, null));
                break;
            case 2:
                viewHolder = new MoreLivesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quan_main_more_live, null));
                break;
        }
        return viewHolder;
    }

    /**
     * Holder for a real live entry; only the avatar is bound.
     */
    public static class LiveViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;

        public LiveViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.item_quan_main_live_icon);
        }
    }

    /**
     * Holder for the appended "more" cell; only its clickable layout is looked up.
     */
    public static class MoreLivesViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout moreLayout;

        public MoreLivesViewHolder(View itemView) {
            super(itemView);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.item_quan_view_main_more_live_layout);
        }
    }
}
