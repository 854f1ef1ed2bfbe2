/*
 * Binds a list of icon entries into cells of equal width, each opening the entry's route when
 * tapped. Every bind reports an impression with the route and position, and every tap reports a
 * click event. Entries with is_notify == 1 show a dot; tapping one calls markNotified, which, once
 * the server answers with state 200, clears the flag on every entry with that id. The dot's tag
 * holds the entry last bound to it, so the reply hides the dot only if that view still shows the
 * entry.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.FindIconBean;
import cn.galvivo.modules.main.model.bean.GroupNotifiedBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPageIconAdapter extends BaseRecyclerAdapter<FindPageIconAdapter.ViewHolder> {

    /**
     * Divisor for the cell width; with a 1080 px screen at density 3, (1080 - 210) / 4.05 = 214.8,
     * truncated to 214 px.
     */
    public double columnRatio = 4.05;
    public Context context;
    public List<FindIconBean.IconData> icons;
    public int itemWidth;

    public FindPageIconAdapter(Context context, List<FindIconBean.IconData> icons) {
        this.context = context;
        this.icons = icons;
        this.itemWidth = (int) ((AppUtil.getScreenWidth(context) - AppUtil.dp2px(70f)) / columnRatio);
    }

    @Override
    public int getAdapterItemCount() {
        // The count follows the shared list passed in, so changes to it need a notify from the
        // caller.
        return icons.size();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders made here are not items, so their view fields stay null.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout
                .find_page_icon_item_layout, parent, false), isItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position, boolean isItem) {
        // The cell width and square icon size are set on every bind, so recycled cells always
        // match itemWidth.
        ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
        lp.width = itemWidth;
        holder.container.setLayoutParams(lp);
        lp = holder.icon.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        holder.icon.setLayoutParams(lp);
        FindIconBean.IconData iconData = icons.get(position);
        ImageLoader.loadRoundedImageLegacy(context, iconData.logoUrl, 2131231151,
                4, holder.icon);
        holder.icon.setOnClickListener(v -> {
            UnifyJumpHandler.INS.jump(context, iconData.route, false);
            JSONObject object = new JSONObject();
            try {
                object.put("route", iconData.route);
                object.put("position", position + "");
                StatUtil.onEvent(53301004, object);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            // The flag is read at tap time; once a success clears it, later taps send no request.
            if (iconData.is_notify == 1) {
                markNotified(iconData.id, holder.notifyDot);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // This impression event fires on every bind, including rebinds when a cell scrolls back
        // into view.
        JSONObject object = new JSONObject();
        try {
            object.put("route", iconData.route);
            object.put("position", position + "");
            StatUtil.onEvent(53301003, object);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        // An empty name shows no title.
        if (EmptyCheckUtil.isStringNotEmpty(iconData.name)) {
            holder.title.setText(iconData.name);
        } else {
            holder.title.setText("");
        }

        // Tags the dot with the entry now bound so markNotified can tell whether the view was
        // recycled for another entry.
        holder.notifyDot.setTag(iconData);

        if (iconData.is_notify == 1) {
            holder.notifyDot.setVisibility(View.VISIBLE);
        } else {
            holder.notifyDot.setVisibility(View.GONE);
        }
    }

    /**
     * The request runs on the io scheduler and the reply is handled on the main thread. State 403
     * shows the server's message, other states are ignored, and an error shows a generic toast.
     */
    public final void markNotified(int id, ImageView dot) {
        ApiClient.getInstance().getOrCreateApiService()
                .notifyStationGroup(new GroupNotifiedBean(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<EmptyResponse> response) {
                        int state = response.state;
                        switch (state) {
                            case 200:
                                // Every entry with this id is cleared, not just the first, so
                                // duplicates lose their dots together.
                                for (FindIconBean.IconData data : icons) {
                                    if (data.id == id) {
                                        data.is_notify = 0;
                                        // Compares by identity with the tag so a recycled dot now
                                        // showing another entry stays visible.
                                        if (dot.getTag() == data) {
                                            dot.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                break;
                            case 403:
                                ToastUtils2.showShortToast(response.msg);
                                break;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils2.showShortToast("请求失败");
                    }
                });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView notifyDot;
        public RelativeLayout container;

        /**
         * Child views are looked up only for item holders; others keep null fields.
         */
        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                icon = itemView.findViewById(R.id.icon_iv);
                title = itemView.findViewById(R.id.title_tv);
                notifyDot = itemView.findViewById(R.id.notify_dot);
                container = itemView.findViewById(R.id.container);
            }
        }
    }
}
