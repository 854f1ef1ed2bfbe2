/*
 * Lists users who applied to a PostBar and lets the viewer approve or reject each one; the kind of
 * application comes from applyType. Each button runs requestApply, which calls the matching
 * PostApi method off the main thread. On success it records the user id in adminApplyMap
 * (approval) or memberApplyMap (rejection) and rebinds the list. Binding reads those maps to
 * replace the buttons with a status icon for users already handled. Changing applyType clears both
 * maps.
 */
package cn.galvivo.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostApplyAdapter extends RecyclerView.Adapter<PostApplyAdapter.ApplyViewHolder> {
    public Context context;
    public String applyType;
    public PostBar postBar;
    /**
     * Replaced by setUserList, which adopts the caller's list as is.
     */
    public List<User> userList = new ArrayList<>();
    //用户是否被审批过
    public Map<Integer, Boolean> adminApplyMap = new HashMap<>();
    /**
     * Filled from requestApply's result codes: code 1 (any successful approval) goes into
     * adminApplyMap, and code 2 (any successful rejection) goes into this map.
     */
    public Map<Integer, Boolean> memberApplyMap = new HashMap<>();

    public PostApplyAdapter(Context context, PostBar postBar) {
        this.context = context;
        this.postBar = postBar;
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
        // Handled marks belong to one application type, so switching the type forgets them.
        clearApplyState();
    }

    public final void clearApplyState() {
        adminApplyMap.clear();
        memberApplyMap.clear();
    }

    public final void requestApply(final User user, final String type, final boolean approve) {

        // The anonymous task keeps the user, type and approve flag until it finishes.
        AsyncTask<String, String, Integer> asyncTask = new AsyncTask<String, String, Integer>() {

            public Dialog progressDialog;
            public int resultCode = 0;

            @Override
            public Integer doInBackground(String... strings) {
                // Only the two exact type strings are handled. Any other type, or a failed call,
                // leaves resultCode at 0 and no row changes. A successful approval gives 1 and a
                // successful rejection gives 2.
                if (approve) {
                    if (type.equals("申请管理员")) {
                        resultCode = PostApi.approveAdmin(postBar.getIdInServer(), user.getUserId()) ? 1 : 0;
                    } else if (type.equals("申请加入剧组")) {
                        resultCode = PostApi.approveJoin(postBar.getIdInServer(), user.getUserId()) ? 1 : 0;
                    }
                } else {
                    if (type.equals("申请管理员")) {
                        resultCode = PostApi.rejectAdmin(postBar.getIdInServer(), user.getUserId()) ? 2 : 0;
                    } else if (type.equals("申请加入剧组")) {
                        resultCode = PostApi.rejectJoin(postBar.getIdInServer(), user.getUserId()) ? 2 : 0;
                    }
                }

                return resultCode;
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                AppUtil.safeDismiss(progressDialog);
                // A user without an id cannot be keyed in the maps, so nothing is recorded for
                // them.
                if (user.getUserId() == null) return;
                if (result == 1) {
                    adminApplyMap.put(user.getUserId(), true);
                    notifyDataSetChanged();

                } else if (result == 2) {
                    memberApplyMap.put(user.getUserId(), true);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, so the wait dialog is up before
                // the request starts.
                progressDialog = AppUtil.showProgressDialog(context, context.getString(R.string.please_wait));
            }
        };

        asyncTask.execute();
    }


    public void setUserList(List<User> userList) {
        this.userList = userList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        final User user = userList.get(position);
        Integer userId = user.getUserId();
        // The top layout is visible in the first row only.
        if (position == 0) {
            holder.getItemLayout().setVisibility(View.VISIBLE);

        } else {
            holder.getItemLayout().setVisibility(View.GONE);
        }

        holder.getHeadIcon().setUserInfo(userId, user.getIconUrl(), user.getVip());
        holder.getNameView().setText(user.getName());
        holder.getNameView().setMaxEms(10);
        // applyType is set as the hint, so it shows only when the user's info text is empty.
        holder.getInfoView().setHint(applyType);
        holder.getInfoView().setText(user.getInfo());
        holder.getTimeView().setText(user.getCreatedAt());
        boolean checkAdmin = false;
        boolean checkMember = false;
        if (userId != null) {
            // Missing entries read as false, and a null id always leaves the buttons showing.
            checkAdmin = adminApplyMap.get(userId) == null ? false : adminApplyMap.get(userId);
            checkMember = memberApplyMap.get(userId) == null ? false : memberApplyMap.get(userId);
        }

        //已审批过状态
        if (checkAdmin) {
            // Approval is checked first, so a user present in both maps shows the admin icon.
            holder.getApplyView().setVisibility(View.GONE);
            holder.getStatusIcon().setVisibility(View.VISIBLE);
            holder.getStatusIcon().setImageResource(R.drawable.ic_admin_point);

        } else if (checkMember) {
            holder.getApplyView().setVisibility(View.GONE);
            holder.getStatusIcon().setVisibility(View.VISIBLE);
            holder.getStatusIcon().setImageResource(R.drawable.ic_check);

        } else {
            holder.getApplyView().setVisibility(View.VISIBLE);
            holder.getStatusIcon().setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind so a recycled holder acts on the user it now shows.
        // This button sends a rejection.
        holder.getAdminButton().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                requestApply(user, applyType, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // This button sends an approval for the same user and type.
        holder.getMemberButton().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                requestApply(user, applyType, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_apply, parent, false);
        return new ApplyViewHolder(view);
    }

    /**
     * Views are looked up once. adminButton is the view with id cancel, and memberButton is the
     * view with id accept.
     */
    public class ApplyViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView nameView;
        public TextView infoView;
        public TextView timeView;
        public View applyView;
        public HeadIconView headIcon;
        public ImageView adminButton;
        public ImageView memberButton;
        public ImageView statusIcon;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.dee_item_apply_top_linear);
            this.headIcon = itemView.findViewById(R.id.head_icon);
            this.nameView = itemView.findViewById(R.id.user_name);
            this.infoView = itemView.findViewById(R.id.apply_info);
            this.timeView = itemView.findViewById(R.id.time);
            this.applyView = itemView.findViewById(R.id.apply_layout);
            this.adminButton = itemView.findViewById(R.id.cancel);
            this.memberButton = itemView.findViewById(R.id.accept);
            this.statusIcon = itemView.findViewById(R.id.apply_status);
        }

        public HeadIconView getHeadIcon() {
            return headIcon;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getInfoView() {
            return infoView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public View getApplyView() {
            return applyView;
        }

        public ImageView getAdminButton() {
            return adminButton;
        }

        public ImageView getMemberButton() {
            return memberButton;
        }

        public ImageView getStatusIcon() {
            return statusIcon;
        }

        public View getItemLayout() {
            return itemLayout;
        }
    }
}
