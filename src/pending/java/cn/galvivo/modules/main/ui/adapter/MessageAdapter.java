/*
 * Binds the rows of a message list whose layout depends on messageType. Comment and like rows show
 * a related item, linked content, and their own time and unread dot; follow and notification rows
 * show plain content with another time and dot. Taps on the avatar, the row, the related item or a
 * link all go through jumpToRoute, which opens the route and marks the message read. A long press
 * opens a delete dialog that calls the server and, on success, removes the row and saves the
 * remaining list. Paging and refresh are delegated to the hosting MessageListActivity.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.MessageList;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.MessageListActivity;
import cn.galvivo.ui.dialog.CenterPopDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import com.meishu.sdk.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import popup.PopItem;

import api.ApiClient;

public class MessageAdapter extends BaseItemAdapter<MessageList.MessageItem, MessageAdapter.MessageItemViewHolder> {
    public XBaseView listView;
    public List<MessageList.MessageItem> items;
    public Context context;
    public MessageListActivity activity;
    public String messageType;

    public MessageAdapter(Context context, String messageType) {
        items = new ArrayList<>();
        this.context = context;
        this.messageType = messageType;
        // Any Activity passed in is cast to MessageListActivity, so it must be one. A non-Activity
        // context leaves activity null, which turns off the list update after a delete, paging and
        // refresh.
        if (context instanceof Activity) {
            this.activity = (MessageListActivity) context;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_message_item;
    }

    @Override
    public Context getContext() {
        return context;
    }


    /**
     * Offers a single delete entry; choosing it sends the message id to the deleteMessage endpoint
     * asynchronously.
     */
    public final void showDeleteDialog(final MessageList.MessageItem messageItem) {
        List<PopItem> popItems = new ArrayList<>();
        popItems.add(new PopItem("delete_item", MyApplication.getToString(R.string.delete_item)));

        CenterPopDialog popDialog = new CenterPopDialog(context);
        popDialog.setItems(popItems);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem popItem) {
                String messageId = messageItem.message_id;
                Call<BaseResponse<String>> call = ApiClient.getInstance().getApiService().deleteMessage(messageId);
                call.enqueue(new Callback<BaseResponse<String>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                        BaseResponse baseResponse = response.body();
                        // A response without a body is ignored, and any state other than 200
                        // leaves the list as it is.
                        if (baseResponse == null) {
                            return;
                        }
                        if (baseResponse.state == 200) {
                            if (activity != null) {
                                // The row is removed from the activity's list adapter, then the
                                // remaining data is saved as the notices of a new MessageList, so
                                // the stored copy matches the screen.
                                activity.xBaseView.getItemAdapter().removeItem(messageItem);
                                MessageList messageList = new MessageList();
                                messageList.notices = activity.xBaseView.getData();
                                activity.saveLastMessages(messageList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                        // A failed request is only cancelled; the row stays and no error is shown.
                        call.cancel();
                    }
                });
            }
        });
        popDialog.show();
    }

    public final void jumpToRoute(JSONObject jsonObject, MessageList.MessageItem item) {
        // A null route does nothing. The message is marked read only after the jump returns
        // without throwing, and then its row is redrawn by its index in listView's data, which
        // needs attachListView to have been called. Any exception from the jump or the redraw is
        // logged and swallowed.
        if (jsonObject == null) {
            return;
        }

        try {
            UnifyJumpHandler.INS.jump(context, jsonObject, false);
            item.read = "1";
            if(listView != null){
                listView.getItemAdapter().notifyItemChanged(listView.getData().indexOf(item));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    @Override
    public void onItemClick(View view, MessageList.MessageItem item) {

    }

    @Override
    public void onLoadMore(boolean isCompleted) {
        // There is nothing to page from when there is no activity or its list is empty.
        if (activity == null || !ValidationUtils.isCollectionNotEmpty(activity.xBaseView.getData())) {
            return;
        }

        // The seq of the last loaded item is passed as the cursor for the next page, with false as
        // the first argument, where refresh passes true.
        activity.getMessageList(false, ((MessageList.MessageItem) activity.xBaseView.getData().get(activity.xBaseView.getData().size() - 1)).seq);
    }

    @Override
    public void onRefresh(boolean isCompleted) {
        if (activity != null) {
            // Refresh requests the list from the start, passing true and no cursor.
            activity.getMessageList(true, null);
        }
    }

    @Override
    public MessageItemViewHolder createViewHolder(View rootView, boolean needBindView) {
        return new MessageItemViewHolder(rootView, needBindView);
    }

    @Override
    public void bindItem(MessageItemViewHolder viewHolder, int position, final MessageList.MessageItem messageItem, int layoutId) {
        viewHolder.itemContainer.clearFocus();
        viewHolder.avatarView.setIcon(0, messageItem.icon, messageItem.vip);
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                jumpToRoute(messageItem.icon_route, messageItem);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewHolder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(messageItem);
                return true;
            }
        });


        // Only the first row shows the top divider; both cases are set because holders are reused.
        if (position == 0) {
            viewHolder.topDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topDivider.setVisibility(View.GONE);
        }

        // The related container's listener is cleared first, so a holder reused from a comment or
        // like row keeps no old tap handler when bound as another type.
        viewHolder.relatedContainer.setOnClickListener(null);
        // Appending an empty string turns a null title into the text null instead of failing.
        viewHolder.titleView.setText(messageItem.title + "");
        // Comment and like rows show the comment time, the related container and the comment dot,
        // and hide the follow time and the other dot.
        if ("comment".equals(messageType) || "like".equals(messageType)) {
            viewHolder.commentTimeView.setVisibility(View.VISIBLE);
            viewHolder.relatedContainer.setVisibility(View.VISIBLE);
            viewHolder.followTimeView.setVisibility(View.GONE);
            viewHolder.unreadDot.setVisibility(View.GONE);

            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (messageItem.item != null) {
                        jumpToRoute(messageItem.item.route, messageItem);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            viewHolder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(messageItem);
                    return true;
                }
            });
            viewHolder.relatedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (messageItem.related_item != null) {
                        jumpToRoute(messageItem.related_item.route, messageItem);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            viewHolder.relatedContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(messageItem);
                    return true;
                }
            });
            // A message counts as read only when read is exactly "1"; null or any other value
            // shows the dot.
            if (messageItem.read != null && messageItem.read.equals("1")) {
                viewHolder.commentUnreadDot.setVisibility(View.GONE);
            } else {
                viewHolder.commentUnreadDot.setVisibility(View.VISIBLE);
            }

            viewHolder.commentTimeView.setText(messageItem.time + "");
            // Content is shown only for an item of type string; otherwise the placeholder takes
            // its place.
            if (messageItem.item != null && messageItem.item.type != null && messageItem.item.type.equals("string")) {
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.contentPlaceholder.setVisibility(View.GONE);
                // The plain text is set first; when the content is non-empty and has links, it is
                // replaced below by a styled copy.
                viewHolder.contentView.setText(messageItem.item.content + "");
                if (ValidationUtils.isStringNotEmpty(messageItem.item.content)&&ValidationUtils.isCollectionNotEmpty(messageItem.item.links)){
                    SpannableString spannableString = new SpannableString(messageItem.item.content);
                    for (int i = 0 ;i<messageItem.item.links.size();i++){
                        final MessageList.LinkItem link = messageItem.item.links.get(i);
                        // Spans must lie inside the text: start >= 0, end > start, and end
                        // at most length, so a link ending exactly at the last character is
                        // kept. Example: content "hello" (length 5) accepts 0..4 and 0..5.
                        if(link.end > link.start && link.start>=0 && link.end<=messageItem.item.content.length()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#789fdf")), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Each link that passes the range check gets a colored, non-underlined
                            // clickable span whose tap jumps to that link's own route; links that
                            // fail it stay plain text.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View widget) {
                                    jumpToRoute(link.route, messageItem);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            };
                            spannableString.setSpan(clickableSpan,link.start,link.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    viewHolder.contentView.setText(spannableString);
                    // LinkMovementMethod routes touches on the text to the ClickableSpans; without
                    // it the links would not react.
                    viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.contentPlaceholder.setVisibility(View.VISIBLE);
            }

            // The related item type picks one of three views: pic loads the content as an image
            // URL, string shows it as text, and invalid shows the invalid notice. Any other type
            // changes none of the three. A missing related item is shown as invalid.
            if (messageItem.related_item != null) {
                if ("pic".equals(messageItem.related_item.type)) {
                    viewHolder.relatedTextView.setVisibility(View.GONE);
                    viewHolder.relatedInvalidView.setVisibility(View.GONE);
                    viewHolder.relatedPicView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithCrossFade(context, messageItem.related_item.content, R.drawable.pic_defalt, viewHolder.relatedPicView);
                } else if ("string".equals(messageItem.related_item.type)) {
                    viewHolder.relatedTextView.setVisibility(View.VISIBLE);
                    viewHolder.relatedInvalidView.setVisibility(View.GONE);
                    viewHolder.relatedPicView.setVisibility(View.GONE);
                    viewHolder.relatedTextView.setText(messageItem.related_item.content + "");
                } else if ("invalid".equals(messageItem.related_item.type)) {
                    viewHolder.relatedTextView.setVisibility(View.GONE);
                    viewHolder.relatedInvalidView.setVisibility(View.VISIBLE);
                    viewHolder.relatedPicView.setVisibility(View.GONE);
                }

            } else {
                viewHolder.relatedTextView.setVisibility(View.GONE);
                viewHolder.relatedInvalidView.setVisibility(View.VISIBLE);
                viewHolder.relatedPicView.setVisibility(View.GONE);
            }
        } else if ("follow".equals(messageType) || "notification".equals(messageType)) {

            // Follow and notification rows hide the comment time and related container and show
            // the follow time. Their content is plain text with no link spans.
            viewHolder.commentTimeView.setVisibility(View.GONE);
            viewHolder.relatedContainer.setVisibility(View.GONE);
            viewHolder.followTimeView.setVisibility(View.VISIBLE);
            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (messageItem.item != null) {
                        jumpToRoute(messageItem.item.route, messageItem);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            viewHolder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(messageItem);
                    return true;
                }
            });

            // Same read rule as for comment rows, using the other unread dot.
            if ("1".equals(messageItem.read)) {
                viewHolder.unreadDot.setVisibility(View.GONE);
            } else {
                viewHolder.unreadDot.setVisibility(View.VISIBLE);
            }

            viewHolder.followTimeView.setText(messageItem.time + "");

            if(messageItem.item != null && messageItem.item.type != null && messageItem.item.type.equals("string")){
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.contentPlaceholder.setVisibility(View.GONE);
                viewHolder.contentView.setText(messageItem.item.content + "");

            }else{
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.contentPlaceholder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * jumpToRoute needs this list to redraw a row after marking it read; without it the read state
     * changes but the row is not refreshed at once.
     */
    public void attachListView(XBaseView lv){
        listView = lv;
    }

    public static class MessageItemViewHolder extends XBaseViewHolder {
        public LinearLayout itemContainer;
        public HeadIconView avatarView;
        public TextView titleView;
        public TextView followTimeView;
        public TextView commentTimeView;
        public ImageView unreadDot;
        public ImageView commentUnreadDot;

        public TextView contentView;
        public TextView contentPlaceholder;
        public ImageView relatedPicView;
        public TextView relatedInvalidView;
        public TextView relatedTextView;
        public RelativeLayout relatedContainer;

        public View topDivider;
        public View bottomDivider;


        public MessageItemViewHolder(View rootView, boolean needBind) {
            super(rootView, needBind);
            // When needBind is false the constructor returns early and every view field stays
            // null, so bindItem must only receive holders created with needBind true.
            if (!needBind) {
                return;
            }

            avatarView = rootView.findViewById(R.id.avatarView);
            titleView = rootView.findViewById(R.id.tv_title);
            followTimeView = rootView.findViewById(R.id.tv_follow_time);
            unreadDot = rootView.findViewById(R.id.iv_unreaded);
            contentView = rootView.findViewById(R.id.tv_content);
            contentPlaceholder = rootView.findViewById(R.id.tv_content_placeholder);
            commentTimeView = rootView.findViewById(R.id.tv_comment_time);
            relatedContainer = rootView.findViewById(R.id.rl_related_container);
            commentUnreadDot = rootView.findViewById(R.id.iv_comment_unreaded);
            relatedPicView = rootView.findViewById(R.id.iv_related_pic);
            relatedTextView = rootView.findViewById(R.id.tv_related_text);
            relatedInvalidView = rootView.findViewById(R.id.tv_related_invalid);
            itemContainer = rootView.findViewById(R.id.item_container);
            topDivider = rootView.findViewById(R.id.v_top_divider);
            bottomDivider = rootView.findViewById(R.id.v_bottom_divider);
        }
    }

}
