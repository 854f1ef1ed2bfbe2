/*
 * Shows recommendation cards for other users, plus an optional trailing card that opens a route to
 * more recommendations. The constructor takes the list, may append a placeholder entry, logs the
 * ids and summaries as a tracking event and computes one card width shared by all cards.
 * getItemViewType then picks a normal card or the trailing card for each entry. A normal card can
 * follow its user, open the contacts screen for address-book entries, open the user's route, or be
 * dismissed through the RecUserCallback. followUser makes the network call on an AsyncTask and
 * writes the new follow state back into recUsers before rebinding the item.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.EventTracker;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.modules.im.ui.views.CircleImageView;
import cn.galvivo.modules.main.ui.activity.ContactsFriendsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuanRecUserAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<QuanDataV5.User.RecUser> recUsers;
    public QuanDataV5 quanData;

    /**
     * Card height to width is 179:106, applied in onBindViewHolder as itemWidth * heightRatio /
     * widthRatio with integer division.
     */
    public int heightRatio = 179;
    public int widthRatio = 106;
    /**
     * Set once in the constructor; it stays 0 when the list is empty.
     */
    public int itemWidth;
    /**
     * Divides the usable width, so three full cards and a tenth of a fourth fit across it.
     */
    public double cardsPerRow = 3.1;

    public QuanAdapterV5.RecUserCallback listener;

    /**
     * When hasRest is true, an empty RecUser is appended to userList itself, so the caller's list
     * grows by one entry.
     */
    public QuanRecUserAdapter(Context context, List<QuanDataV5.User.RecUser> userList, boolean hasRest, QuanAdapterV5.RecUserCallback listener) {
        this.context = context;
        this.listener = listener;
        // With no users the host is told to hide the section and recUsers stays null, which
        // getItemCount reports as 0 items.
        if (userList == null || userList.size() == 0) {
            listener.onHideRecUsers();
        } else {
            if (hasRest) {
                userList.add(new QuanDataV5.User.RecUser());
            }
            this.recUsers = userList;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i=0;i<this.recUsers.size();i++){
                // Entries with id 0 are left out, so users 12 and 34 give a string like
                // {12:summaryA}{34:summaryB}.
                if(this.recUsers.get(i).id!=0){
                    stringBuilder.append("{"+this.recUsers.get(i).id+":"+this.recUsers.get(i).summary+"}");
                }
            }

            Map<String,String> props = new HashMap<String,String>();
            props.put("recUserList",stringBuilder.toString());

            sendEvent(52203003, props);
            // Example: on a 1080 px screen where 40 dp is 120 px, (1080 - 120) / 3.1 = 309.67,
            // truncated to 309; onBindViewHolder then sets the height to 309 * 179 / 106 = 521.
            itemWidth = (int) ((AppUtil.getScreenWidth(context) - AppUtil.dp2px(40f)) / cardsPerRow);
        }
    }

    @Override
    public int getItemCount() {
        return recUsers == null ? 0 : recUsers.size();
    }

    @Override
    public int getItemViewType(int position) {
        QuanDataV5.User.RecUser recUser = recUsers.get(position);
        // An entry with no icon that is not an address-book entry is drawn as the trailing card
        // (type 2); every other entry is a normal card (type 1).
        if (recUser.icon == null && !"addr_book".equals(recUser.kind)) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            // The size is reset on every bind, so recycled holders always take the computed card
            // size.
            ViewGroup.LayoutParams params = normalViewHolder.container.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth * heightRatio / widthRatio;
            normalViewHolder.container.setLayoutParams(params);

            final QuanDataV5.User.RecUser recUser = recUsers.get(position);
            ImageLoader.loadImageWithKeyTransform(context, recUser.icon_url, 0, normalViewHolder.avatarView);
            normalViewHolder.nameView.setText(recUser.name);
            normalViewHolder.summaryView.setText(recUser.summary);

            // Address-book entries get a view button; other entries show follow when follow_state
            // is 0 and a grey followed state for any other value.
            if (TextUtils.equals("addr_book", recUser.kind)) {
                normalViewHolder.actionButton.setText("查看");
                normalViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                normalViewHolder.actionButton.setBackgroundResource(R.drawable.quan_card_skin_button);
            } else if (recUser.follow_state == 0) {
                normalViewHolder.actionButton.setText(R.string.iw_follow);
                normalViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                normalViewHolder.actionButton.setBackgroundResource(R.drawable.quan_card_skin_button);
            } else {
                normalViewHolder.actionButton.setText("已关注");
                normalViewHolder.actionButton.setTextColor(Color.parseColor("#808080"));
                normalViewHolder.actionButton.setBackgroundResource(R.drawable.quan_card_skin_button_followed);
            }

            // Listeners are attached again on each bind because recUser is captured per bind and
            // holders are recycled.
            normalViewHolder.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,String> props = new HashMap<String,String>();
                    props.put("userId",""+recUser.id);

                    sendEvent(52203006, props);
                    // getAdapterPosition is read at click time rather than the bound position,
                    // since items may have moved after earlier removals.
                    listener.onRemoveRecUser(normalViewHolder.getAdapterPosition());
                    new AsyncTask<String, String, Integer>(){

                        @Override
                        public Integer doInBackground(String... strings) {
                            return ServerApi.getUserState(String.valueOf(recUser.id));
                        }
                        @Override
                        public void onPostExecute(Integer integer) {
                            integer.intValue();
                        }
                    }.execute();
                }
            });
            normalViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Address-book entries open the contacts screen; other entries log the follow
                    // event and call followUser with the holder's current adapter position.
                    if (TextUtils.equals("addr_book", recUser.kind)) {
                        openContacts();
                    } else {
                        Map<String,String> props = new HashMap<String,String>();
                        props.put("userId",""+recUser.id);

                        sendEvent(52203007, props);
                        followUser(String.valueOf(recUser.id), normalViewHolder.getAdapterPosition(), normalViewHolder.actionButton);
                    }
                }
            });
            normalViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals("addr_book", recUser.kind)) {
                        openContacts();
                    } else {
                        //点击头像打开路由
                        listener.onFollowRecUser(recUser.id);
                        UnifyJumpHandler.INS.jump(context, recUser.route, false);
                    }
                }
            });
            normalViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals("addr_book", recUser.kind)) {
                        openContacts();
                    } else {
                        //点击文字打开路由
                        listener.onFollowRecUser(recUser.id);
                        UnifyJumpHandler.INS.jump(context, recUser.route, false);
                    }
                }
            });
        } else if (holder instanceof LastItemViewHolder) {
            LastItemViewHolder lastItemViewHolder = (LastItemViewHolder) holder;
            ViewGroup.LayoutParams params = lastItemViewHolder.layout.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth * heightRatio / widthRatio;
            lastItemViewHolder.layout.setLayoutParams(params);
            lastItemViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quanData is read only at click time, so setQuanData must be called before
                    // the trailing card is tapped; without a target object the click does nothing
                    // and no event is sent.
                    JSONObject targetJObj = quanData.getTarget();
                    if (targetJObj==null)
                        return;
                    // optJSONObject returns null when the key is missing, and that null route is
                    // passed to the jump handler as it is.
                    JSONObject routeObj = targetJObj.optJSONObject("more_rec_users_route");
                    sendEvent(52203008, null);

                    UnifyJumpHandler.INS.jump(context, routeObj, false);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The types match getItemViewType: 1 inflates the normal card and 2 the trailing card; any
        // other value leaves the holder null.
        switch (viewType) {
            case 1:
                // Normal
                View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quan_rec_user_layout, parent, false);
                viewHolder = new NormalViewHolder(normalView);
                break;
            case 2:
                // Item for all people view
                View lastItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quan_rec_user_rest_layout, parent, false);
                viewHolder = new LastItemViewHolder(lastItemView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Holds the views of one normal card, looked up once when the holder is created.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView summaryView;
        public TextView actionButton;
        public ImageView dismissButton;
        public FrameLayout container;

        public NormalViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
            actionButton = (TextView) itemView.findViewById(R.id.btn_action);
            dismissButton = (ImageView) itemView.findViewById(R.id.iv_dismiss);
            container = (FrameLayout) itemView.findViewById(R.id.fl_container);
        }
    }

    /**
     * Holds the clickable container of the trailing card.
     */
    public class LastItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;

        public LastItemViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_container);
        }
    }

    public final void openContacts() {
        ContactsFriendsActivity.showActivity(context);
    }

    /**
     * Follows userId after a login check and skips users already marked as followed; position
     * indexes recUsers and is the item rebound when the request ends.
     */
    public final void followUser(final String userId, final int position, final View actionButton) {
        if (!AppUtil.afterLogin(context)) {
            return;
        }
        // follow_state 1 means already followed, so a second tap sends no request.
        if (recUsers.get(position).follow_state == 1) {
            return;
        }
        // The progress dialog stays up until the background request returns and is dismissed in
        // onPostExecute.
        final Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.iw_wait_for_a_moment));
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                return ServerApi.followUser(userId, "recommend", "");
            }

            @Override
            public void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progressDialog);
                // A positive result counts as success, so the local entry is marked followed and
                // the rebind shows the followed button; on any other result the item is still
                // rebound, unchanged.
                if (integer > 0) {
                    ToastUtils2.showShortToast(context, "关注成功");
                    recUsers.get(position).follow_state = 1;
                }
                notifyItemChanged(position);
            }
        }.execute();
    }

    /**
     * Chooses the EventTracker overload by whether properties were given; the trailing card passes
     * null.
     */
    public final void sendEvent(int eventId, Map<String, String> props) {
        if (props == null) {
            EventTracker.onEvent(eventId);
        } else {
            EventTracker.onEvent(eventId, props);
        }
    }

    /**
     * Supplies the target data that is read when the trailing card is tapped.
     */
    public void setQuanData(QuanDataV5 quanData) {
        this.quanData = quanData;
    }
}
