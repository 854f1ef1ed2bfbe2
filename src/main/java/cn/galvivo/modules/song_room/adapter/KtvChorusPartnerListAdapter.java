/*
 * Lists candidate chorus partners and lets the user pick one. Partners are appended one at a time
 * through addPartner, which ignores repeats by id, and each row shows a name, a description and an
 * avatar. Tapping a row's action view starts a background call to KtvApi.choosePartner with this
 * adapter's chorusType and the partner's id, then shows the reply text as a toast when it arrives.
 * The ChorusPartnerListener is told right away, without waiting for that reply.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ktv.KtvApi;
import app.util2.ImageLoader;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.KtvChorusPartner;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.ChorusPartnerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择合唱伙伴列表
 */
public class KtvChorusPartnerListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ChorusPartnerListener inviteListener;
    private List<KtvChorusPartner> partners;

    /**
     * Passed unchanged to every choosePartner request this adapter makes.
     */
    private int chorusType;

    public KtvChorusPartnerListAdapter(Context context, int chorusType, ChorusPartnerListener inviteListener) {
        this.context = context;
        this.chorusType = chorusType;
        this.inviteListener = inviteListener;
        this.partners = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return partners == null ? 0 : partners.size();
    }

    /**
     * Null input is ignored. A linear scan rejects any partner whose id already appears, so each
     * add costs O(n). A new partner is appended and only that slot is announced; with 4 rows, the
     * insert is reported at position 4.
     */
    public void addPartner(KtvChorusPartner partner) {
        if (partner == null) return;
        for (int i = 0; i < partners.size(); i++) {
            if (partner.id == partners.get(i).id) return;
        }
        int oldCount = partners.size();
        partners.add(partner);
        notifyItemRangeInserted(oldCount, 1);
    }

    /**
     * AsyncTask runs the network call in doInBackground off the main thread and delivers the
     * result to onPostExecute on the main thread, where the toast is shown. The reply string
     * itself is the toast text; a null or empty reply falls back to a generic data-error message.
     */
    private void sendChorusRequest(int userId) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... params) {
                return KtvApi.choosePartner(chorusType, userId);
            }

            @Override
            public void onPostExecute(String s) {
                if (ValidationUtils.isStringNotEmpty(s)) {
                    ToastUtils2.showShortToast(s);
                } else {
                    ToastUtils2.showShortToast("数据异常");
                }
            }
        }.execute();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KtvChorusPartnerVh) {
            KtvChorusPartnerVh vh = (KtvChorusPartnerVh) holder;
            final KtvChorusPartner chorusPartner = partners.get(position);
            vh.nameView.setText(chorusPartner.name);
            vh.descView.setText(chorusPartner.desc);
            ImageLoader.loadImageLegacyNoTransform(context, chorusPartner.icon, 0, vh.avatarView);
            // The listener set on each bind captures this row's partner. onPartnerSelected fires
            // right after the request is queued, so it reflects the tap, not the server's answer.
            vh.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    sendChorusRequest(chorusPartner.id);
                    inviteListener.onPartnerSelected();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new KtvChorusPartnerVh(inflater.inflate(2131559039, parent, false));
    }

    public class KtvChorusPartnerVh extends RecyclerView.ViewHolder {

        private CircleImageView avatarView;
        private TextView nameView;
        private TextView descView;
        private TextView actionView;

        public KtvChorusPartnerVh(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(2131363657);
            nameView = itemView.findViewById(2131369832);
            descView = itemView.findViewById(2131369252);
            actionView = itemView.findViewById(2131369249);
        }
    }
}
