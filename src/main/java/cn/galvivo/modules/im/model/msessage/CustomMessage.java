/*
 * Turns the JSON payload of a custom chat-message element into typed card models, then draws each
 * card into a chat row. parse decodes the element's bytes as UTF-8 JSON and reads the envelope
 * keys userAction, actionParam, content, show_users, hide_users and chatbotPlugin. Switching on
 * userAction, it fills the type and kind strings and the model fields that kind of card uses.
 * showMessage later switches on the same code and calls a matching show method, which resets parts
 * of the ChatAdapter.ViewHolder, builds views, wires taps that jump through UnifyJumpHandler, post
 * EventBus events or send statistics, and adds the views to a bubble or container. Tap results
 * that must survive rebinding are kept in preference singletons keyed by message or user id, while
 * two further constructors serialize an envelope into a new SDK message and getSummary exposes
 * kind as preview text.
 */
package cn.galvivo.modules.im.model.msessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import callback.ActionCallback;
import callback.BooleanCallback;
import callback.StringResultCallback;
import callback.StringSuccessCallback;

import classgroup.ClassRoleManager;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.CommentHonorEvent;
import cn.galvivo.bean.eventbus.GroupAlbumExistEvent;
import cn.galvivo.bean.eventbus.GroupApplyAgreeEvent;
import cn.galvivo.bean.eventbus.GroupHasMemberEvent;
import cn.galvivo.bean.eventbus.GroupInviteAgreeEvent;
import cn.galvivo.bean.eventbus.GroupUpgradeShareEvent;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.group.activity.GeneralGroupDetailActivity;
import cn.galvivo.modules.group.activity.GroupDetailActivity;
import cn.galvivo.modules.im.model.bean.FaceMessage;
import cn.galvivo.modules.im.model.bean.IMSendGiftMsg;
import cn.galvivo.modules.im.model.bean.PassWordInputEvent;
import cn.galvivo.modules.im.model.bean.RedBagPushListener;
import cn.galvivo.modules.im.model.bean.RedBagTouchListener;
import cn.galvivo.modules.im.model.bean.SpamWarning;
import cn.galvivo.modules.im.model.bean.UrlMessage;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.modules.im.ui.adapter.GroupRecommendAdapter;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomFontTextView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.DensityUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import common.HonorPrefs;
import app.util2.ImageLoader;

import app.im.chat.GroupClickPrefs;
import app.im.chat.GroupNoticePrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonUtil;

import org.greenrobot.eventbus.EventBus;

import app.media3.ChatLauncher;
import app.media3.ShareHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tools.UrlMatcher;

/**
 * Represents one chat row backed by a V2TIMMessage whose custom element holds a JSON envelope. The
 * integer userAction picks both the parse branch that fills fields and the show method that draws
 * them. A new card kind therefore needs a code constant, a parse case and a showMessage case kept
 * in step; both switches match codes by value.
 */
public class CustomMessage extends Message {
    private static final String TAG = "CustomMessage";
    public static final String EIMAMSG_InputStatus_Ing = "EIMAMSG_InputStatus_Ing";
    public static final String EIMAMSG_InputStatus_End = "EIMAMSG_InputStatus_End";
    /**
     * Key names inside the content object: parse reads TYPE, KIND and DATA from it. CONTENT is the
     * envelope key under which the FaceMessage constructor writes the content object, while parse
     * reads the envelope with the literal content, so the constant and that literal must stay
     * equal.
     */
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String KIND = "kind";
    public static final String DATA = "data";
    /**
     * userAction codes for the custom card kinds. showMessage draws a card only when the code lies
     * between TYPE_COLORV and TYPE_COLORV_MAX inclusive. 117 has no constant, so such a payload
     * passes that range test, matches no case in either switch, and nothing is drawn for it.
     */
    public static final int TYPE_COLORV = 100;
    public static final int TYPE_COLORV_GIF = 101;//自定义GIF
    public static final int TYPE_COLORV_ROUTE = 102;
    public static final int TYPE_COLORV_QUIZ = 103;//竞答 切换样式
    public static final int TYPE_COLORV_GUIDE = 104;//群指南 切换样式
    public static final int TYPE_COLORV_RED_BAG = 105;//红包 切换样式
    public static final int TYPE_COLORV_RED_BAG_TIP = 106;//红包提示 切换样式
    public static final int TYPE_COLORV_RICH_CARD = 107;//富文本消息
    public static final int TYPE_COLORV_IMAGE = 108;//图片消息
    public static final int TYPE_COLORV_KEY_WORD_BAG = 109;//关键字红包 切换样式
    public static final int TYPE_COLORV_KEY_WORD_TIP = 110;//关键字红包 切换样式
    public static final int TYPE_COLORV_KEY_WORD_PUSH = 111;//关键字红包推送 切换样式
    public static final int TYPE_COLORV_FRIEND_NOTIFY = 112;//可能认识的朋友通知
    public static final int TYPE_COLORV_SPAM_WARNING = 113;//骚扰通知
    public static final int TYPE_COLORV_SYSTEM_TIPS = 114;//系统通知
    public static final int TYPE_COLORV_GROUP_JOIN = 115;//事件通知
    public static final int TYPE_COLORV_GROUP_UPDATE = 116;//群升级通知
    public static final int TYPE_COLORV_GROUP_INVITE = 118;//群邀请通知
    public static final int TYPE_COLORV_MATERIAL_SPACE = 119;//群相册通知
    public static final int TYPE_COLORV_GROUP_APPLY = 120; //申请加群通知
    public static final int TYPE_COLORV_GROUP_CALL = 121; //群召唤通知


    public static final int TYPE_COLORV_GROUP_CLASS_SCHEDULE = 122; //开课通知
    public static final int TYPE_COLORV_CUSTOM_MSG_GIFT = 123; //私信礼物
    public static final int TYPE_COLORV_GROUP_RECOMMNED = 124; //群组推荐
    public static final int TYPE_COLORV_GROUP_GROUP_GIFT = 125; //群组送礼
    public static final int TYPE_COLORV_GROUP_MEMBER_SILENCE = 126; //群成员禁言
    public static final int TYPE_COLORV_CLASS_MATERIAL_UPLOAD = 127; //课程作品上传

    public static final int TYPE_COLORV_SYNERGY_PROJECT = 128; //协同创作
    public static final int TYPE_COLORV_C2C_HONOR = 129; //荣誉相关
    public static final int TYPE_COLORV_CARD_DIARY = 130; //彩友群日记
    public static final int TYPE_COLORV_CHATBOT_PLUGIN = 131; //ChatBot

    /**
     * Upper bound of the range test in showMessage, aliased to the highest code. A new code above
     * 131 must also move this alias, or showMessage skips the new code before its switch is
     * reached.
     */
    public static final int TYPE_COLORV_MAX = TYPE_COLORV_CHATBOT_PLUGIN;
    /**
     * Codes 14 to 18 lie below TYPE_COLORV, so showMessage's range test excludes them and no case
     * in this class draws them.
     */
    public static final int TYPE_TYPING = 14;
    public static final int TYPE_EMPTY_SOUND = 15;
    public static final int TYPE_TIME_TIP = 16;
    public static final int TYPE_SAFTY_TIP = 17;
    public static final int TYPE_MULTI = 18;

    /**
     * Card models, one per kind. parse assigns the field matching userAction, and each show method
     * returns early when its field is null, so a payload lacking its data object yields no card.
     * The setters at the end can replace a model before the next bind.
     */
    private ShareMessage shareMessage;
    private Live live;
    private Material material;
    private Slide video;
    private UrlMessage urlMessage;
    private FaceMessage faceMessage;
    private RedBag redBag;
    private RedBagTip redBagTip;
    private RedBagTip redBagTipPush;
    private OfficeTip officeTip;
    private ImageTip imageTip;
    private FriendNotify mFriendNotify;
    private SpamWarning mSpamWarning;
    private SilenceContentInfo silenceContentInfo;
    private EventNoticeNotify mEventNoticeNotify;
    private SystemTipsNotify mSystemTipsNotify;
    private GroupUpgradeNotify mGroupUpgradeNotify;
    private QuizMessage quizMessage;
    private GroupMemberInvite memberInvite;
    private MaterialSpaceNotify materialSpaceNotify;
    private GroupMemberApply memberApply;
    private GroupMemberApplyUser memberApplyUser;
    private GroupCallNotify mGroupCallNotify;

    private ClassGroupSchedule mClassGroupSchedule;
    /**
     * Gift payload for code 123, mapped by JsonUtil from the data object. Unlike its sibling
     * models it is public; showIMSendGiftMessage reads it through its getters.
     */
    public IMSendGiftMsg imSendGiftMsg;
    private ChatBotMessage chatBotMessage;
    private GroupRecommend groupRecommend;
    private ClassMaterialUpload classMaterialUpload;
    private HonorLabel honorLabel;
    /**
     * Sender and receiver ids for code 123, taken from the top of the content object rather than
     * from data. showIMSendGiftMessage compares fromUserId with the current user id as text to
     * choose the sent or the received layout.
     */
    public String fromUserId;
    public String toUserId;
    /**
     * Envelope code, read first from the userAction key and then replaced with
     * TYPE_COLORV_CHATBOT_PLUGIN when chatbotPlugin is 1 or 2. Both parse and showMessage switch
     * on it. It stays 0 when the SDK message had no custom element.
     */
    public int userAction;
    public String actionParam;
    /**
     * The envelope content object. parse replaces a missing one with an empty object before its
     * switch, so the branches can call opt methods on it without null checks.
     */
    public JSONObject content;
    /**
     * Subtype text from content.type, which chooses the sub-branch in parse and showMessage for
     * codes 100 and 103. optString turns a missing key into an empty string, which matches no
     * case. Codes 130 and 131 set fixed values instead of reading it.
     */
    public String type;
    /**
     * Preview label returned by getSummary. Each parse branch falls back to its own default when
     * the payload's kind is blank. Codes 100 and 101 also wrap the label in square brackets: live
     * becomes [live], while [live] stays as it is.
     */
    public String kind;

    /**
     * Values compared against ClassMaterialUpload. A type equal to MATERIAL_PHOTO hides the play
     * icon. An orientation equal to MATERIAL_ORIENTATION_HORIZONTAL picks the horizontal layout,
     * and any other value picks the vertical one.
     */
    public static final int MATERIAL_PHOTO = 0;
    public static final int MATERIAL_VIDEO = 1;
    public static final int MATERIAL_ORIENTATION_VERTAIAL = 0;
    public static final int MATERIAL_ORIENTATION_HORIZONTAL = 1;

    /**
     * Top-level desc of the content object, read only for codes 114 and 126; the renderers of
     * those codes draw the list segments instead.
     */
    public String desc;
    /**
     * Optional text from content.info. Most branches set it only when the key exists, but codes
     * 125 and 127 read it unconditionally, giving an empty string when it is absent. The route,
     * material, video and live cards show it as tip text. The album card compares it with material
     * to decide whether to check the album first.
     */
    public String info;
    /**
     * User ids copied from show_users when that array is non-empty; an empty or missing array
     * leaves the list null. Only showGroupMemberSilenceMessage consults it, and it draws the
     * silence notice only for a user whose id is listed. hideUsers is filled the same way from
     * hide_users.
     */
    public List<String> showUsers;
    public List<String> hideUsers;
    private GroupGiftMessage mGroupGiftMessage;


    /**
     * Builds the wrapper for a received or stored SDK message. When the message carries no custom
     * element, parse is skipped, userAction stays 0 and showMessage draws nothing. Data that is
     * null or not JSON is caught and logged inside parse.
     */
    public CustomMessage(V2TIMMessage message) {
        this.message = message;
        V2TIMCustomElem customElem = message.getCustomElem();
        if (customElem != null) {
            parse(customElem.getData());
        }
    }


    /**
     * 群升级消息
     */
    public static class GroupUpgradeNotify {
        /**
         * Group-upgrade card, code 116, filled by JsonUtil.fromJson, so field names must equal the
         * JSON keys. When button_text or button_text_right is non-empty, the renderer parses
         * button_text_color or button_text_color_right as a color, so those must then be present
         * and valid.
         */
        public String icon;
        public String header;

        public String title;
        public String content;
        public String button_text;
        public String button_text_color;
        public Map button_route;
        public int group_id;


        public String button_text_right;
        public String button_text_color_right;
        /**
         * share_url, share_kind and title are handed to GroupUpgradeShareEvent when the right
         * button is tapped; group_id goes into every statistic of the card.
         */
        public String share_url;
        public String share_kind;

        /**
         * Serializes the object with JsonUtil, so printing it shows its fields as JSON; many
         * models in this class carry the same override.
         */
        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 事件通知
     */

    public static class EventNoticeNotify {
        /**
         * Event-notice card, code 115, with a left and a right button. Each side has a normal set
         * and a clicked set of text and colors; showEventNoticeMessage switches to the clicked set
         * once GroupNoticePrefs records a tap for this message. kind is compared with birthday and
         * must not be null, since equals is called on it.
         */
        public String title;
        public String kind; //type
        public String left_text;
        public String left_back_color;
        public String left_text_color;
        /**
         * Largest number of left-button taps that take effect; 0 means unlimited. With 2, the
         * first two taps jump and count up, and the third is ignored. right_click_num works the
         * same way for the right button.
         */
        public int left_click_num;
        public String left_back_color_clicked;
        public String left_text_color_clicked;
        public String left_text_clicked;
        public Map left_route;

        public String right_text;
        public String right_back_color;
        public String right_text_color;
        public int right_click_num;
        public String right_back_color_clicked;
        public String right_text_color_clicked;
        public String right_text_clicked;
        public Map right_route;
        public int user_id;
        /**
         * Private, but the enclosing class can read a nested class's private members, so dealEvent
         * and the button statistics report it.
         */
        private int group_id;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 群组禁言消息
     */

    public static class SilenceContentInfo {
        /**
         * Member-silence notice, code 126. list holds text segments that are joined in order into
         * one line. The renderer draws only list, after checking showUsers.
         */
        public int user_id;
        public String desc;
        public JSONObject route;
        public String type;
        public List<SilenceInfo> list;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }

        /**
         * One segment: content is appended to the line, color tints it, and route is the jump
         * target of a tap on it. An is_underlined value of 1 underlines the segment; any other
         * value leaves it plain.
         */
        public static class SilenceInfo {

            public String content;
            public Map route;
            public String color;
            public int is_underlined;

            @Override
            public String toString() {
                return JsonUtil.toJson(this);
            }
        }
    }


    /**
     * 系统消息提示
     */

    public static class SystemTipsNotify {

        /**
         * System-tip notice, code 114. A type of shutup_began or shutup_ended selects which
         * statistic is sent when the notice is shown, and user_id is reported alongside. list is
         * rendered into segments the same way as the silence notice.
         */
        public int user_id;
        public String desc;
        public JSONObject route;
        public String type;
        public List<ContentInfo> list;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }

        /**
         * One segment of the tip line, with the same meaning as SilenceInfo: text, color, tap
         * route and an underline flag where 1 means underline.
         */
        public static class ContentInfo {

            public String content;
            public Map route;
            public String color;
            public int is_underlined;

            @Override
            public String toString() {
                return JsonUtil.toJson(this);
            }
        }
    }

    /**
     * 群成员邀请通知
     */
    public static class GroupMemberInvite {
        /**
         * Group-invite card, code 118. group_id is text here and goes into GroupHasMemberEvent and
         * GroupApplyAgreeEvent. group_im_id and group_name must both be set for a tap on the card
         * body to react, and they are used to open the group chat.
         */
        public String group_icon;
        public String desc;
        public String group_id;
        public String group_im_id;
        public String group_name;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 群申请通知
     */
    public static class GroupMemberApply {
        /**
         * Join-request card, code 120, with refuse and accept buttons. showApplyJoinGroupMessage
         * parses all four color strings unconditionally, so they must all be valid color texts.
         */
        public String group_icon;
        public String group_id;
        public String group_im_id;
        public String group_name;
        public String title;
        public String content;
        public String left_text;
        public String left_text_color;
        public String left_back_color;
        public String right_text;
        public String right_text_color;
        public String right_back_color;
        public String user_id;
        /**
         * Private request id, readable by the enclosing class, passed as text in
         * GroupInviteAgreeEvent from either button.
         */
        private int invite_id;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 群申请通知中的申请人
     */
    public static class GroupMemberApplyUser {
        /**
         * Applicant shown beside the request: logo_url feeds the left avatar, name is written into
         * the row's time label, and route is the avatar's tap target.
         */
        public String logo_url;
        public String name;
        public Map route;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 富文本卡片消息
     */
    public static class OfficeTip {
        /**
         * Rich card, code 107: title and desc text, an optional banner image from logo_url, a
         * footer from bottom_desc and an optional tap route.
         */
        public String logo_url;
        public String bottom_desc;
        public String title;
        public String desc;
        public JSONObject route;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 图片类型消息
     */
    public static class ImageTip {
        /**
         * Image card, code 108. url, width and height come from the content object itself, not
         * from data, while route comes from data. width and height are text, converted with
         * NumberFormatUtil.toInt when the image is sized.
         */
        public String url;
        public String width;
        public String height;
        public JSONObject route;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 红包通知
     */
    public static class RedBagTip {
        /**
         * Red-packet notice. Codes 106 and 110 fill all fields into redBagTip; code 111 fills only
         * gain_user_id, code and state into redBagTipPush. The id fields are compared with the
         * current user id as text to build the sentence.
         */
        public String send_user_id;
        public String gain_user_id;
        public String send_user_name;
        public String gain_user_name;
        public String code;
        public int state;//0未被领取完 1被领取完了 2过期退回红包

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 红包
     */
    public static class RedBag {
        /**
         * Red-packet card for codes 105 and 109. The five background fields are filled only for
         * code 109, whose renderer uses the left_* URLs on received messages and the right_* URLs
         * on sent ones. red_desc is the card title and, for code 109, also the text posted as the
         * password.
         */
        public String red_desc;//红包描述
        public String status_desc;
        public String office_title;
        public String red_status;
        public String code;

        public String background_type;
        public String left_touched_url;
        public String right_touched_url;
        public String left_untouched_url;
        public String right_untouched_url;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 竞答切换样式
     */
    public static class QuizMessage {

        /**
         * Quiz question state used for both quiz_end and quiz_timeout. The renderer shows title,
         * question_content and question_answer, and route is the card's tap target.
         */
        public static class AnswerState {
            public String title;
            public String question_title;
            public String question_content;
            public String question_answer;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtil.toJson(this);
            }
        }

        /**
         * Right-answer line made of an optional tag, then user_name, then content, each with its
         * own color. Tapping the name opens the page for user_id, and route is the tap target of
         * the whole line.
         */
        public static class AnswerRight {
            public String tag;
            public String tagColor;
            public String user_name;
            public String user_id;
            public String user_color;
            public String content;
            public String content_color;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtil.toJson(this);
            }
        }

        /**
         * Quiz end tip: tip_content shown in tip_color, with an optional route.
         */
        public static class AnswerTip {
            public String tip_content;
            public String tip_color;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtil.toJson(this);
            }
        }


        /**
         * parse fills at most one of these four parts, chosen by the type text. showMessage passes
         * that part to showQuizMessage and null for the others.
         */
        public AnswerState answerOut;
        public AnswerState answerEnd;
        public AnswerTip answerTip;
        public AnswerRight answerRight;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }


    /**
     * 路由消息
     */
    public static class ShareMessage {
        /**
         * Card model shared by codes 102, 104 and 128, each filling its own subset. Code 102 fills
         * the logo, desc, both routes and the homework fields. Code 104 fills only desc and route.
         * Code 128 fills the logo, desc, share_type, route and title.
         */
        public String logo_url;
        public String desc;
        public String share_type;
        public String title;
        public JSONObject route;
        public JSONObject gift_route;

        /**
         * Homework fields. A card_type of comment or submit makes a route tap also send a homework
         * statistic with goods_id, group_id and rank.
         */
        public String card_type;
        public int goods_id;
        public int group_id;
        public int homework_user_id;
        public int rank;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 关注通知
     */
    public static class FriendNotify {
        /**
         * Friend-suggestion card, code 112, filled by hand because the JSON keys differ from the
         * field names: friend_id comes from user_id, desc from info and img_url from icon_url.
         * user_type and contact_type go into the follow statistic.
         */
        public String friend_id;
        public String img_url;
        public String desc;
        public String name;
        public JSONObject icon_route;
        public String user_type;
        public String contact_type;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 群送礼消息
     */
    public static class GroupGiftMessage {
        /**
         * Group gift card, code 125. A sender_id equal to the current user id selects the sent
         * layout. Otherwise the received layout is used, and it adds a button that jumps to route.
         */
        public Map<?, ?> route;
        public String title;
        public String sender_id;
        public String receiver_id;
        public String name;
        public String left_icon_url;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * 群相册通知
     */
    public static class MaterialSpaceNotify {
        /**
         * Album notice, code 119. A user_id equal to the current user selects the right-hand
         * bubble, otherwise the left one. Both color fields are parsed unconditionally and must be
         * valid.
         */
        public int user_id;
        public String title;
        public String button_text;
        public String button_text_color;
        public Map button_route;
        public String button_back_color;
        /**
         * Album id carried by GroupAlbumExistEvent when info is material.
         */
        public int album_id;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }


    /**
     * 开课通知
     */
    public static class ClassGroupSchedule {
        /**
         * Class-start notice, code 122, drawn into the bubble. course_id, member_count, group_id
         * and title go into the click statistic, and route is the jump target.
         */
        public String title;
        public String content;
        public String icon_url;
        public String bottom_text;
        public int course_id;

        public int member_count;

        public int group_id;
        public String group_im_id;
        public Map route;
    }

    /**
     * 群召唤
     */
    public static class GroupCallNotify {
        /**
         * Group-call card, code 121, with up to two buttons. Each button's text color and
         * background color are parsed only when that button's text is non-empty. The right button
         * posts a share event built from share_url, share_kind and header.
         */
        public int group_id;
        public String button_text_color;
        public String button_text;


        public String header;
        public String content;
        public String header_icon;
        public Map button_route;


        public String button_text_color_right;
        public String button_text_right;
        public String button_background_color_right;

        public String w_h_ratio;
        public String button_background_color;
        public String title;
        public String background_icon;

        public String share_url;
        public String share_kind;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    //推荐群组消息
    public static class GroupRecommend {
        /**
         * Group suggestions, code 124: content is a heading and data is the list handed to
         * GroupRecommendAdapter.
         */
        public String content;
        public List<GroupList> data;

        public static class GroupList {
            public Map<?, ?> icon_route;
            public String desc;
            public String name;
            public List<TagsBean> tags;
            public Map<?, ?> button_route;
            public String icon_url;

            public static class TagsBean {
                public String desc;
                public String left_icon_url;
                public String foreground_color;
                public String background_color;
            }
        }
    }


    /**
     * ChatBot 推送消息来源
     */
    public static class ChatBotMessage {

        /**
         * Chat-bot payload, mapped from the whole envelope rather than from the content object.
         * parse appends chunks to text, so text ends up as the full reply.
         */
        public String text;
        public int src;
        public int isFinished;
        public int chatbotPlugin;
        public List<String> chunks;

    }

    /**
     * Class material upload, code 127. icon is the cover image, type selects photo or video,
     * orientation selects the layout, and route is the target of a bubble tap.
     */
    public static class ClassMaterialUpload {
        public String icon;
        public String userId_upload;
        public Map<?, ?> route;
        public int type;
        public int orientation;
    }

    /**
     * 荣誉提醒
     */
    public static class HonorLabel {

        /**
         * Honor card, code 129. button_text shows before the first tap and button_text_after_click
         * after it. params travels in CommentHonorEvent, and honor_user_id and content_type go
         * into the click statistic.
         */
        public String title;
        public String content;
        public String button_text;
        public String button_text_after_click;
        public Map<?, ?> route;
        public String sender_id;//id
        public String content_type;
        public String honor_user_id;
        public Map<?, ?> params;
    }

    /**
     * Decodes the element bytes as UTF-8 JSON, reads the envelope fields, then fills the models
     * for userAction. Any exception is logged and swallowed, so fields keep whatever was assigned
     * before the failure. For example, a code-100 card missing its data object keeps type and kind
     * but leaves its model null.
     */
    private void parse(byte[] bytes) {
        try {
            // The decoded text must be a JSON object, or the JSONObject constructor throws and
            // nothing else is set.
            String strData = new String(bytes, "UTF-8");
            JSONObject json = new JSONObject(strData);
            userAction = OrmliteUtils.getInteger(json, "userAction");
            actionParam = OrmliteUtils.getString(json, "actionParam");
            // 内容
            content = OrmliteUtils.getJSONObject(json, "content");
            // 显示用户
            if (json.has("show_users")) {
                // Entries are cast to String, so ids must be JSON strings. A numeric entry throws
                // ClassCastException, which the generic catch logs, and parse ends before its
                // switch.
                JSONArray showUsersArray = json.getJSONArray("show_users");
                if (showUsersArray.length() > 0) {
                    if (showUsers != null) {
                        showUsers.clear();
                    } else {
                        showUsers = new ArrayList<>();
                    }
                    for (int i = 0; i < showUsersArray.length(); i++) {
                        showUsers.add((String) showUsersArray.get(i));
                    }
                }
            }
            // 不显示用户
            if (json.has("hide_users")) {
                JSONArray hideUsersArray = json.getJSONArray("hide_users");
                if (hideUsersArray.length() > 0) {
                    if (hideUsers != null) {
                        hideUsers.clear();
                    } else {
                        hideUsers = new ArrayList<>();
                    }
                    for (int i = 0; i < hideUsersArray.length(); i++) {
                        hideUsers.add((String) hideUsersArray.get(i));
                    }
                }
            }
            // A chatbotPlugin value of 1 or 2 overrides whatever userAction said and routes the
            // message to the chat-bot branch; other values keep the original code.
            if (json.has("chatbotPlugin")) {
                int isChatBotMessge = OrmliteUtils.getInteger(json, "chatbotPlugin");
                if (isChatBotMessge == 1 || isChatBotMessge == 2) {
                    userAction = TYPE_COLORV_CHATBOT_PLUGIN;
                }
            }
            // From here on content is non-null, which the opt calls in every branch rely on.
            if (content == null) {
                content = new JSONObject();
            }
            JSONObject data;
            // There is no default case. An unknown code leaves type, kind and every model unset,
            // and getSummary then returns a single space.
            switch (userAction) {
                //自定义消息
                case TYPE_COLORV:
                    // Code 100 carries shared objects whose content.type names the object kind;
                    // info is optional extra text.
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    //附加对象
                    if (content.has("info"))
                        info = content.optString("info");
                    switch (type) {
                        //素材
                        case "custom_material_message":
                            // The default label applies when kind is blank, then bracket wrapping
                            // follows. photo becomes [photo] and [photo] stays, but [photo becomes
                            // [[photo], since only a string with both brackets is left alone.
                            kind = ValidationUtils.isStringEmpty(kind) ? "[素材]" : kind;
                            if (!kind.startsWith("[") || !kind.endsWith("]"))
                                kind = "[" + kind + "]";
                            // getJSONObject throws when data is missing or is not an object,
                            // unlike the opt calls elsewhere. Such a card therefore ends parse in
                            // the catch with material still null.
                            data = content.getJSONObject(DATA);
                            Material m = new Material();
                            m.setIdInServer(OrmliteUtils.getInteger(data, "material_id"));
                            m.setLogoPath(OrmliteUtils.getString(data, "material_logo"));
                            m.setName(OrmliteUtils.getString(data, "material_name"));
                            material = m;
                            break;
                        //直播间
                        case "custom_live_message":
                            kind = ValidationUtils.isStringEmpty(kind) ? "[直播]" : kind;
                            if (!kind.startsWith("[") || !kind.endsWith("]"))
                                kind = "[" + kind + "]";
                            data = content.getJSONObject(DATA);
                            Live live = new Live();
                            live.setRoom_id(OrmliteUtils.getInteger(data, "room_id"));
                            live.setLogoPath(OrmliteUtils.getString(data, "live_logo"));
                            live.setName(OrmliteUtils.getString(data, "live_name"));
                            this.live = live;
                            break;
                        //视频
                        case "custom_video_message":
                            kind = ValidationUtils.isStringEmpty(kind) ? "[视频]" : kind;
                            if (!kind.startsWith("[") || !kind.endsWith("]"))
                                kind = "[" + kind + "]";
                            data = content.getJSONObject(DATA);
                            // The video is built as Video but held as Slide. Its logo_url key
                            // feeds setLogoUrl, which the renderer prefers over the logo path.
                            Slide video = new Video();
                            video.setIdInServer(OrmliteUtils.getInteger(data, "video_id"));
                            video.setLogoPath(OrmliteUtils.getString(data, "video_logo"));
                            video.setName(OrmliteUtils.getString(data, "video_name"));
                            video.setRace(OrmliteUtils.getString(data, "video_race"));
                            video.setLogoUrl(OrmliteUtils.getString(data, "logo_url"));
                            this.video = video;
                            break;
                        //url
                        case "custom_url_message":
                            kind = ValidationUtils.isStringEmpty(kind) ? "[链接]" : kind;
                            if (!kind.startsWith("[") || !kind.endsWith("]"))
                                kind = "[" + kind + "]";
                            data = content.getJSONObject(DATA);
                            // getString throws when description or url is missing. When either is
                            // present but empty, the UrlMessage is still stored, but without
                            // content or page.
                            String description = data.getString("description");
                            String url_page = data.getString("url");
                            UrlMessage urlMessage = new UrlMessage();
                            if (ValidationUtils.isStringNotEmpty(description) && ValidationUtils.isStringNotEmpty(url_page)) {
                                urlMessage.setContent(description);
                                urlMessage.setPage(url_page);
                            }
                            // url
                            this.urlMessage = urlMessage;
                            break;
                        default:
                            break;
                    }
                    break;
                // Sticker message: kind gets its default and is bracketed the same way as code
                // 100. The face model is filled only when content.type is gif, and getString
                // throws when chs, png or gif is absent.
                case TYPE_COLORV_GIF:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[表情]" : kind;
                    if (!kind.startsWith("[") || !kind.endsWith("]"))
                        kind = "[" + kind + "]";
                    //附加对象
                    if (content.has("info"))
                        info = content.optString("info");
                    if ("gif".equals(type)) {
                        faceMessage = new FaceMessage();
                        data = content.getJSONObject(DATA);
                        faceMessage.setName(data.getString("chs"));
                        faceMessage.setCoverPath(data.getString("png"));
                        faceMessage.setPath(data.getString("gif"));
                    }
                    break;
                // Route card: unlike codes 100 and 101, kind is not wrapped in brackets. The card
                // is filled only when type is route and data is an object.
                case TYPE_COLORV_ROUTE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[消息]" : kind;
                    //附加对象
                    if (content.has("info"))
                        info = content.optString("info");
                    if ("route".equals(type)) {
                        JSONObject js = content.optJSONObject("data");
                        if (js != null) {
                            ShareMessage item = new ShareMessage();
                            item.logo_url = js.optString("logo_url");
                            item.desc = js.optString("desc");
                            item.route = js.optJSONObject("route");
                            item.gift_route = js.optJSONObject("gift_route");
                            item.card_type = js.optString("card_type");
                            item.goods_id = js.optInt("goods_id");
                            item.group_id = js.optInt("group_id");
                            item.homework_user_id = js.optInt("homework_user_id");
                            item.rank = js.optInt("rank");
                            this.shareMessage = item;
                        }
                    }
                    break;
                case TYPE_COLORV_QUIZ:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[竞答]" : kind;
                    //附加对象
                    if (content.has("info"))
                        info = content.optString("info");
                    // The quiz model is created before the type check, so the quiz dispatch in
                    // showMessage can read its parts even when type matches no case; each case
                    // fills only its own part.
                    quizMessage = new QuizMessage();
                    switch (type) {
                        case "quiz_answer":
                            JSONObject answerRight = content.optJSONObject("data");
                            if (answerRight != null) {
                                QuizMessage.AnswerRight item = new QuizMessage.AnswerRight();
                                item.user_id = answerRight.optString("user_id");
                                item.user_name = answerRight.optString("user_name");
                                item.user_color = answerRight.optString("user_color");
                                item.tag = answerRight.optString("tag");
                                item.tagColor = answerRight.optString("tag_color");
                                item.content = answerRight.optString("content");
                                item.content_color = answerRight.optString("content_color");
                                item.route = answerRight.optJSONObject("route");
                                quizMessage.answerRight = item;
                            }
                            break;
                        case "quiz_end":
                            JSONObject answerEnd = content.optJSONObject("data");
                            if (answerEnd != null) {
                                QuizMessage.AnswerState item = new QuizMessage.AnswerState();
                                item.title = answerEnd.optString("title");
                                item.question_title = answerEnd.optString("quiz_title");
                                item.question_content = answerEnd.optString("quiz_content");
                                item.question_answer = answerEnd.optString("quiz_answer");
                                item.route = answerEnd.optJSONObject("route");
                                quizMessage.answerEnd = item;
                            }
                            break;
                        case "quiz_timeout":
                            JSONObject answerOut = content.optJSONObject("data");
                            if (answerOut != null) {
                                QuizMessage.AnswerState item = new QuizMessage.AnswerState();
                                item.title = answerOut.optString("title");
                                item.question_title = answerOut.optString("quiz_title");
                                item.question_content = answerOut.optString("quiz_content");
                                item.question_answer = answerOut.optString("quiz_answer");
                                item.route = answerOut.optJSONObject("route");
                                quizMessage.answerOut = item;
                            }
                            break;
                        case "quiz_end_tip":
                            JSONObject quizTip = content.optJSONObject("data");
                            if (quizTip != null) {
                                QuizMessage.AnswerTip item = new QuizMessage.AnswerTip();
                                item.tip_content = quizTip.optString("tip_content");
                                item.tip_color = quizTip.optString("tip_color");
                                item.route = quizTip.optJSONObject("route");
                                quizMessage.answerTip = item;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case TYPE_COLORV_GUIDE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[新手引导]" : kind;
                    //附加对象
                    if (content.has("info"))
                        info = content.optString("info");
                    // Guide card: only desc and route are read from data, into a ShareMessage.
                    JSONObject guide = content.optJSONObject("data");
                    if (guide != null) {
                        ShareMessage item = new ShareMessage();
                        item.desc = guide.optString("desc");
                        item.route = guide.optJSONObject("route");
                        this.shareMessage = item;
                    }
                    break;
                case TYPE_COLORV_RED_BAG:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群红包]" : kind;
                    // Plain red packet: the background URL fields stay unset for this code, and
                    // its renderer does not read them.
                    JSONObject redBag = content.optJSONObject("data");
                    if (redBag != null) {
                        RedBag redItem = new RedBag();
                        redItem.red_desc = redBag.optString("red_desc");
                        redItem.status_desc = redBag.optString("status_desc");
                        redItem.office_title = redBag.optString("office_title");
                        redItem.red_status = redBag.optString("red_status");
                        redItem.code = redBag.optString("code");
                        this.redBag = redItem;
                    }
                    break;
                case TYPE_COLORV_RED_BAG_TIP:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群红包]" : kind;
                    JSONObject redBagTip = content.optJSONObject("data");
                    if (redBagTip != null) {
                        RedBagTip tipItem = new RedBagTip();
                        tipItem.send_user_id = redBagTip.optString("send_user_id");
                        tipItem.gain_user_id = redBagTip.optString("gain_user_id");
                        tipItem.send_user_name = redBagTip.optString("send_user_name");
                        tipItem.gain_user_name = redBagTip.optString("gain_user_name");
                        tipItem.code = redBagTip.optString("code");
                        tipItem.state = redBagTip.optInt("state");
                        this.redBagTip = tipItem;
                    }
                    break;
                case TYPE_COLORV_RICH_CARD:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[消息]" : kind;
                    JSONObject officeTip = content.optJSONObject("data");
                    if (officeTip != null) {
                        OfficeTip tipItem = new OfficeTip();
                        tipItem.title = officeTip.optString("title");
                        tipItem.logo_url = officeTip.optString("logo_url");
                        tipItem.desc = officeTip.optString("desc");
                        tipItem.bottom_desc = officeTip.optString("bottom_desc");
                        tipItem.route = officeTip.optJSONObject("route");
                        this.officeTip = tipItem;
                    }
                    break;
                case TYPE_COLORV_IMAGE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "未知" : kind;
                    // Created unconditionally, so showImageMessage, which reads imageTip without a
                    // null check, finds it for every code-108 message that parse reached.
                    ImageTip tipItem = new ImageTip();
                    tipItem.url = content.optString("url");
                    tipItem.width = content.optString("width");
                    tipItem.height = content.optString("height");
                    data = content.optJSONObject(DATA);
                    if (data != null) {
                        tipItem.route = data.optJSONObject("route");
                    }
                    this.imageTip = tipItem;
                    break;
                case TYPE_COLORV_KEY_WORD_TIP:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群红包]" : kind;
                    JSONObject keyTip = content.optJSONObject("data");
                    if (keyTip != null) {
                        RedBagTip bagTip = new RedBagTip();
                        bagTip.send_user_id = keyTip.optString("send_user_id");
                        bagTip.gain_user_id = keyTip.optString("gain_user_id");
                        bagTip.send_user_name = keyTip.optString("send_user_name");
                        bagTip.gain_user_name = keyTip.optString("gain_user_name");
                        bagTip.code = keyTip.optString("code");
                        bagTip.state = keyTip.optInt("state");
                        this.redBagTip = bagTip;
                    }
                    break;
                // The push variant goes into its own field; showMessage hides the whole row for
                // this code through resetSysView.
                case TYPE_COLORV_KEY_WORD_PUSH:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群红包]" : kind;
                    JSONObject keyPush = content.optJSONObject("data");
                    if (keyPush != null) {
                        RedBagTip pushTip = new RedBagTip();
                        pushTip.gain_user_id = keyPush.optString("gain_user_id");
                        pushTip.code = keyPush.optString("code");
                        pushTip.state = keyPush.optInt("state");
                        this.redBagTipPush = pushTip;
                    }
                    break;
                // Keyword red packet: the same fields as code 105 plus background_type and the
                // four image URLs, among which the renderer picks by side and state.
                case TYPE_COLORV_KEY_WORD_BAG:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群红包]" : kind;
                    JSONObject bag = content.optJSONObject("data");
                    if (bag != null) {
                        RedBag redItem = new RedBag();
                        redItem.red_desc = bag.optString("red_desc");
                        redItem.status_desc = bag.optString("status_desc");
                        redItem.office_title = bag.optString("office_title");
                        redItem.red_status = bag.optString("red_status");
                        redItem.code = bag.optString("code");

                        redItem.background_type = bag.optString("background_type");
                        redItem.left_touched_url = bag.optString("left_touched_url");
                        redItem.right_touched_url = bag.optString("right_touched_url");
                        redItem.left_untouched_url = bag.optString("left_untouched_url");
                        redItem.right_untouched_url = bag.optString("right_untouched_url");
                        this.redBag = redItem;
                    }
                    break;
                case TYPE_COLORV_FRIEND_NOTIFY:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[您可能认识的朋友，去和Ta打招呼吧]" : kind;
                    JSONObject friendNotify = content.optJSONObject("data");
                    if (friendNotify != null) {
                        FriendNotify item = new FriendNotify();
                        // The JSON key names differ from the field names here, so this model is
                        // filled by hand rather than with JsonUtil.
                        item.friend_id = friendNotify.optString("user_id");
                        item.desc = friendNotify.optString("info");
                        item.img_url = friendNotify.optString("icon_url");
                        item.name = friendNotify.optString("name");
                        item.icon_route = friendNotify.optJSONObject("icon_route");
                        item.user_type = friendNotify.optString("user_type");
                        item.contact_type = friendNotify.optString("contact_type");
                        mFriendNotify = item;
                    }
                    break;
                case TYPE_COLORV_SPAM_WARNING:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[温馨提醒]" : kind;
                    JSONObject spamWarning = content.optJSONObject("data");
                    if (spamWarning != null) {
                        SpamWarning item = new SpamWarning();
                        // SpamWarning reads its own fields from the data object through
                        // processData.
                        item.processData(spamWarning);
                        mSpamWarning = item;
                    }
                    break;
                // System tips keep desc from the content object and map the segments from data
                // with JsonUtil.
                case TYPE_COLORV_SYSTEM_TIPS:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    desc = content.optString("desc");
                    kind = ValidationUtils.isStringEmpty(kind) ? "[系统通知]" : kind;
                    JSONObject systemTipsNotify = content.optJSONObject(DATA);
                    if (systemTipsNotify != null) {
                        mSystemTipsNotify = JsonUtil.fromJson(systemTipsNotify, SystemTipsNotify.class);
                    }
                    break;
                case TYPE_COLORV_GROUP_JOIN:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[事件通知]" : kind;
                    JSONObject eventNoticeNotify = content.optJSONObject(DATA);
                    if (eventNoticeNotify != null) {
                        mEventNoticeNotify = JsonUtil.fromJson(eventNoticeNotify, EventNoticeNotify.class);
                    }
                    break;
                case TYPE_COLORV_GROUP_UPDATE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群组升级]" : kind;
                    JSONObject groupUpdateNotify = content.optJSONObject(DATA);
                    if (groupUpdateNotify != null) {
                        mGroupUpgradeNotify = JsonUtil.fromJson(groupUpdateNotify, GroupUpgradeNotify.class);
                    }
                    break;
                // Invite card: info is read only when present, and the data object is mapped whole
                // onto GroupMemberInvite.
                case TYPE_COLORV_GROUP_INVITE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群邀请通知]" : kind;
                    if (content.has("info"))
                        this.info = content.optString("info");
                    JSONObject member_invite = content.optJSONObject(DATA);
                    if (member_invite != null) {
                        memberInvite = JsonUtil.fromJson(member_invite, GroupMemberInvite.class);
                    }
                    break;
                case TYPE_COLORV_MATERIAL_SPACE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[事件通知]" : kind;
                    if (content.has("info"))
                        this.info = content.optString("info");
                    JSONObject space = content.optJSONObject(DATA);
                    if (space != null) {
                        materialSpaceNotify = JsonUtil.fromJson(space, MaterialSpaceNotify.class);
                    }
                    break;
                case TYPE_COLORV_GROUP_APPLY:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群申请通知]" : kind;
                    JSONObject member_apply = content.optJSONObject(DATA);
                    if (member_apply != null) {
                        memberApply = JsonUtil.fromJson(member_apply, GroupMemberApply.class);
                    }
                    // The applicant object sits beside data under the user key, and either may be
                    // missing on its own. The renderer needs only memberApply to draw the card.
                    JSONObject member_apply_user = content.optJSONObject("user");
                    if (member_apply_user != null) {
                        memberApplyUser = JsonUtil.fromJson(member_apply_user, GroupMemberApplyUser.class);
                    }
                    break;
                case TYPE_COLORV_GROUP_CALL:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[事件通知]" : kind;
                    JSONObject group_call = content.optJSONObject(DATA);
                    if (group_call != null) {
                        mGroupCallNotify = JsonUtil.fromJson(group_call, GroupCallNotify.class);
                    }
                    break;
                case TYPE_COLORV_GROUP_CLASS_SCHEDULE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[开课通知]" : kind;
                    JSONObject class_schedule = content.optJSONObject(DATA);
                    if (class_schedule != null) {
                        mClassGroupSchedule = JsonUtil.fromJson(class_schedule, ClassGroupSchedule.class);
                    }
                    break;
                // Private gift: the two user ids are read from content directly, and the gift
                // payload is read from data.
                case TYPE_COLORV_CUSTOM_MSG_GIFT:
                    type = content.optString(TYPE);
                    fromUserId = content.optString("from_user_id");
                    toUserId = content.optString("to_user_id");
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[私人礼物]" : kind;
                    JSONObject imSendGiftMsg = content.optJSONObject(DATA);
                    if (imSendGiftMsg != null) {
                        this.imSendGiftMsg = JsonUtil.fromJson(imSendGiftMsg, IMSendGiftMsg.class);
                    }
                    break;
                case TYPE_COLORV_CHATBOT_PLUGIN:
                    this.type = "chatbot_plugin";
                    this.kind = "[消息]";
                    // Maps the whole envelope, not content. For example, text Hi with chunks a and
                    // b gives Hiab. A missing text first becomes empty, so chunks x and y give xy.
                    chatBotMessage = JsonUtil.fromJson(json, ChatBotMessage.class);
                    if (ValidationUtils.isStringEmpty(chatBotMessage.text)) {
                        chatBotMessage.text = "";
                    }
                    if (ValidationUtils.isCollectionNotEmpty(chatBotMessage.chunks)) {
                        for (String chunk : chatBotMessage.chunks) {
                            chatBotMessage.text += chunk;
                        }
                    }
                    break;
                case TYPE_COLORV_GROUP_RECOMMNED:
                    this.type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群组推荐]" : kind;
                    JSONObject group_recommend = content.optJSONObject(DATA);
                    if (group_recommend != null) {
                        groupRecommend = JsonUtil.fromJson(group_recommend, GroupRecommend.class);
                    }
                    break;
                // Group gift: info is read even when absent, in which case it becomes an empty
                // string.
                case TYPE_COLORV_GROUP_GROUP_GIFT:
                    type = content.optString(TYPE);
                    info = content.optString("info");
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群组送礼]" : kind;
                    JSONObject group_gift = content.optJSONObject(DATA);
                    if (group_gift != null) {
                        mGroupGiftMessage = JsonUtil.fromJson(group_gift, GroupGiftMessage.class);
                    }
                    break;
                case TYPE_COLORV_GROUP_MEMBER_SILENCE:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    desc = content.optString("desc");
                    kind = ValidationUtils.isStringEmpty(kind) ? "[系统通知]" : kind;
                    JSONObject groupSilence = content.optJSONObject(DATA);
                    if (groupSilence != null) {
                        silenceContentInfo = JsonUtil.fromJson(groupSilence, SilenceContentInfo.class);
                    }
                    break;
                case TYPE_COLORV_CLASS_MATERIAL_UPLOAD:
                    type = content.optString(TYPE);
                    info = content.optString("info");
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[群空间动态]" : kind;
                    JSONObject classNoticNotify = content.optJSONObject(DATA);
                    if (classNoticNotify != null) {
                        this.classMaterialUpload = JsonUtil.fromJson(classNoticNotify, ClassMaterialUpload.class);
                    }
                    break;
                // Collaboration card: fills a ShareMessage including title and share_type.
                // showMessage only logs for this code; the model is available through
                // getShareMessage.
                case TYPE_COLORV_SYNERGY_PROJECT:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[协同创作]" : kind;
                    JSONObject synergyMsg = content.optJSONObject(DATA);
                    if (synergyMsg != null) {
                        this.shareMessage = new ShareMessage();
                        String cardTitle = synergyMsg.optString("title");
                        this.shareMessage.logo_url = synergyMsg.optString("logo_url");
                        this.shareMessage.desc = synergyMsg.optString("desc");
                        this.shareMessage.share_type = synergyMsg.optString("share_type");
                        this.shareMessage.route = synergyMsg.optJSONObject("route");
                        this.shareMessage.title = cardTitle;
                    }
                    break;
                case TYPE_COLORV_C2C_HONOR:
                    type = content.optString(TYPE);
                    kind = content.optString(KIND);
                    kind = ValidationUtils.isStringEmpty(kind) ? "[荣誉提醒]" : kind;
                    JSONObject honor = content.optJSONObject(DATA);
                    if (honor != null) {
                        this.honorLabel = JsonUtil.fromJson(honor, HonorLabel.class);
                    }
                    break;
                // Diary card: fixed type and kind only, with no model; showMessage only logs for
                // it.
                case TYPE_COLORV_CARD_DIARY:
                    this.type = "card_diary";
                    this.kind = "[日记]";
                    break;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "parse json error");
        } catch (Exception e) {
            Log.e(TAG, "parse json error");
        }
    }

    /**
     * Draws this message into the holder. clearView from the base class runs first, then the range
     * test and the switch pick one show method. A show method that returns early for a null model
     * leaves the row as clearView left it.
     */
    @Override
    public void showMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        clearView(holder);
        if (userAction >= TYPE_COLORV && userAction <= TYPE_COLORV_MAX) {
            switch (userAction) {
                case TYPE_COLORV:
                    switch (type) {
                        //素材
                        case "custom_material_message":
                            showCustomMaterialMessaage(holder, context);
                            break;
                        //直播间
                        case "custom_live_message":
                            showCustomLiveMessaage(holder, context);
                            break;
                        //视频
                        case "custom_video_message":
                            showCustomVideoMessaage(holder, context);
                            break;
                        //url
                        case "custom_url_message":
                            showCustomUrlMessaage(holder, context);
                            break;
                        default:
                            break;
                    }
                    // 没有 break，继续执行 gif 分支
                //gif
                case TYPE_COLORV_GIF:
                    // After the code-100 sub-branch, the GIF renderer also runs. It returns at
                    // once while faceMessage is null, and parse never sets faceMessage for code
                    // 100, so this path only draws when setFaceMessage supplied a face model.
                    showGifMessaage(holder, context);
                    break;
                //路由
                case TYPE_COLORV_ROUTE:
                    showRouteMessaage(holder, context);
                    break;
                //竞答
                case TYPE_COLORV_QUIZ:
                    // Passes only the part that its type names. For an unknown type nothing is
                    // called, and the row keeps its cleared state.
                    switch (type) {
                        case "quiz_answer":
                            showQuizMessage(holder, context, quizMessage.answerRight, null, null);
                            break;
                        case "quiz_end":
                            showQuizMessage(holder, context, null, quizMessage.answerEnd, null);
                            break;
                        case "quiz_timeout":
                            showQuizMessage(holder, context, null, quizMessage.answerOut, null);
                            break;
                        case "quiz_end_tip":
                            showQuizMessage(holder, context, null, null, quizMessage.answerTip);
                            break;
                        default:
                            break;
                    }
                    break;
                //群指南
                case TYPE_COLORV_GUIDE:
                    showGuideMessaage(holder, context);
                    break;
                //群红包
                case TYPE_COLORV_RED_BAG:
                    showRedBagMessaage(holder, context);
                    break;
                //群红包 切换样式
                case TYPE_COLORV_RED_BAG_TIP:
                    showRedBagTipMessaage(holder, context);
                    break;
                //富文本消息
                case TYPE_COLORV_RICH_CARD:
                    showOfficeTipMessaage(holder, context);
                    break;
                //图片
                case TYPE_COLORV_IMAGE:
                    showImageMessage(holder, context);
                    break;
                //关键字红包
                case TYPE_COLORV_KEY_WORD_BAG:
                    showKeywordsRedBagMessaage(holder, context);
                    break;
                //关键字红包 切换样式
                case TYPE_COLORV_KEY_WORD_TIP:
                    showKeywordsRedBagTipMessaage(holder, context);
                    break;
                //关键字红包推送 切换样式
                case TYPE_COLORV_KEY_WORD_PUSH:
                    // Push notices are not displayed: all three row sections are hidden.
                    resetSysView(holder);
                    break;
                case TYPE_COLORV_FRIEND_NOTIFY:
                    showFriendNotifyMessage(holder, context);
                    break;
                case TYPE_COLORV_SPAM_WARNING:
                    showSpamWarningMessage(holder, context);
                    break;
                case TYPE_COLORV_SYSTEM_TIPS:
                    showSystemTipsMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_JOIN:
                    showEventNoticeMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_UPDATE:
                    showGroupUpgradeMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_INVITE:
                    showGroupInviteMessage(holder, context);
                    break;
                case TYPE_COLORV_MATERIAL_SPACE:
                    showMaterialSpaceNotifyMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_APPLY:
                    showApplyJoinGroupMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_CALL:
                    showGroupCallMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_CLASS_SCHEDULE:
                    showClassGroupNoticeMessage(holder, context);
                    break;
                case TYPE_COLORV_CUSTOM_MSG_GIFT:
                    showIMSendGiftMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_RECOMMNED:
                    showGroupRecommendMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_GROUP_GIFT:
                    showIMGroupSendGiftMessage(holder, context);
                    break;
                case TYPE_COLORV_GROUP_MEMBER_SILENCE:
                    showGroupMemberSilenceMessage(holder, context);
                    break;
                case TYPE_COLORV_CLASS_MATERIAL_UPLOAD:
                    showGroupMeterialUploadMessage(holder, context);
                    break;
                // Collaboration cards, like diary cards below, are not drawn; only a debug log
                // line is written.
                case TYPE_COLORV_SYNERGY_PROJECT:
                    LogUtil.d(TAG, "协同创作");
                    break;
                case TYPE_COLORV_C2C_HONOR:
                    showHonorLabelMessage(holder, context);
                    break;
                case TYPE_COLORV_CARD_DIARY:
                    LogUtil.d(TAG, "彩友群日记");
                    break;
                case TYPE_COLORV_CHATBOT_PLUGIN:
                    showChatbotPluginMessage(holder, context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the card-shown statistic with the group id and kind. showEventNoticeMessage calls it
     * on every bind, so each rebind counts again.
     */
    private void dealEvent(EventNoticeNotify notify) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", String.valueOf(notify.group_id));
        params.put("type", notify.kind);
        StatUtil.onEvent(53509001, params);
    }

    /**
     * Button statistic for the left button, called with false while binding and with true from its
     * click handler, each case sending its own event id. The parameters are the group id, kind and
     * button text; dealRigtButtonEvent does the same for the right button.
     */
    private void dealLeftButtomEvent(EventNoticeNotify notify, boolean isClick) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", String.valueOf(notify.group_id));
        params.put("type", notify.kind);
        params.put("bType", notify.left_text);
        if (isClick) {
            StatUtil.onEvent(53509003, params);
        } else {
            StatUtil.onEvent(53509002, params);
        }
    }

    private void dealRigtButtonEvent(EventNoticeNotify notify, boolean isClick) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", String.valueOf(notify.group_id));
        params.put("type", notify.kind);
        params.put("bType", notify.right_text);
        if (isClick) {
            StatUtil.onEvent(53509005, params);
        } else {
            StatUtil.onEvent(53509004, params);
        }
    }

    /**
     * Class-start card: inflates the notice layout, fills title, icon, content and footer from
     * mClassGroupSchedule, and replaces the bubble's children with it. A tap jumps to the route
     * and sends a statistic with the user, course, class size, role, title and group.
     */
    private void showClassGroupNoticeMessage(ChatAdapter.ViewHolder holder, final Context context) {
        if (mClassGroupSchedule == null) {
            return;
        }

        // Inflated against the application context with no parent, so the layout file's root
        // params are dropped and the bubble setup below decides the size.
        View contentView1 = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_group_class_notice, null);
        TextView tv_notice_title = (TextView) contentView1.findViewById(R.id.tv_notice_title);
        ImageView iv_notice_icon = (ImageView) contentView1.findViewById(R.id.iv_notice_icon);
        TextView tv_notice_content = (TextView) contentView1.findViewById(R.id.tv_notice_content);
        RelativeLayout button_group = (RelativeLayout) contentView1.findViewById(R.id.button_group);
        TextView tv_enter = (TextView) contentView1.findViewById(R.id.tv_enter);

        String title = mClassGroupSchedule.title;
        if (ValidationUtils.isStringNotEmpty(title)) {
            tv_notice_title.setText(title);
            tv_notice_title.setVisibility(View.VISIBLE);
        } else {
            tv_notice_title.setVisibility(View.GONE);
        }

        String icon = mClassGroupSchedule.icon_url;
        if (icon != null) {
            // The icon is loaded only when present, with placeholder id 0.
            ImageLoader.loadImageWithDefaults(context, icon, 0, iv_notice_icon);
        }
        String content = mClassGroupSchedule.content;
        if (content != null) {
            tv_notice_content.setText(content);
        }
        String bottom_text = mClassGroupSchedule.bottom_text;
        if (bottom_text != null) {
            tv_enter.setText(bottom_text);
        }
        RelativeLayout bubbleView = getBubbleView(holder);

        // Jumps first, then sends the statistic. The user id reported is the current login, not
        // the notice's author.
        bubbleView.setOnClickListener(view -> {
            UnifyJumpHandler.INS.jump(context, mClassGroupSchedule.route, false);
            Map<String, String> properties = new HashMap<>();
            properties.put("user_id", String.valueOf(ServerHandler.getCurrentUserId()));
            properties.put("lesson_id", String.valueOf(mClassGroupSchedule.course_id));   //课程id
            properties.put("class_group_count", String.valueOf(mClassGroupSchedule.member_count));  //班级人数
            // The role is added only when ClassRoleManager knows it, and the title likewise only
            // when set.
            if (ClassRoleManager.instance.getUserRole() != null) {
                properties.put("class_user_role", ClassRoleManager.instance.getUserRole());
            }
            if (mClassGroupSchedule.title != null) {
                properties.put("lesson_name", mClassGroupSchedule.title);   //课程名
            }
            properties.put("group_id", String.valueOf(mClassGroupSchedule.group_id));
            StatUtil.onEvent(60007013, properties);
            // Each click handler here ends with trackViewOnClick so the auto-track library records
            // the tap, also on paths that do nothing else.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        showStatus(holder);

        // -2 is WRAP_CONTENT for both width and height, so the bubble takes the size of the card.
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // Old children are removed first, so a rebound holder does not stack this card on top of
        // an earlier one.
        bubbleView.removeAllViews();
        bubbleView.addView(contentView1);
    }

    /**
     * Spam warning: drawn full width in the center container after resetView hides the bubbles.
     * The whole card jumps to route only when route exists. Text fields that are null keep the
     * layout's own text.
     */
    private void showSpamWarningMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (mSpamWarning == null) return;
        resetView(holder);
        holder.messageContainer.removeAllViews();

        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_spam_warning, null);
        if (mSpamWarning.route != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    UnifyJumpHandler.INS.jump(context, mSpamWarning.route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        TextView title = contentView.findViewById(R.id.tv_title);
        TextView content = contentView.findViewById(R.id.tv_desc);
        TextView route_text = contentView.findViewById(R.id.tv_route_text);
        ImageView icon_url = contentView.findViewById(R.id.iv_icon);
        setTextViewData(title, mSpamWarning.title);
        setTextViewData(content, mSpamWarning.content);
        setTextViewData(route_text, mSpamWarning.route_text);
        ImageLoader.loadImageWithDefaults(icon_url.getContext(), mSpamWarning.icon_url, R.drawable.bg_default_image, icon_url);
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(-1, -2);
        holder.messageContainer.addView(contentView, tagParams);
    }

    /**
     * Join request in the left bubble with refuse and accept buttons. A decision is persisted in
     * GroupClickPrefs under the message id, as the label returned by the callback. On rebind that
     * label is restored, the chosen button turns grey on white and the other is hidden. A shown
     * statistic is sent on every bind.
     */
    private void showApplyJoinGroupMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (memberApply == null) return;
        resetGroupViewLeft(holder);
        holder.leftBubble.removeAllViews();
        View apply_group = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_group_chat_apply_notice, null);
        TextView apply_group_name = apply_group.findViewById(R.id.tv_apply_group_name);
        TextView apply_group_content = apply_group.findViewById(R.id.tv_apply_group_content);
        TextView apply_group_title = apply_group.findViewById(R.id.tv_apply_group_title);
        TextView tvRefuse = apply_group.findViewById(R.id.refuse);
        TextView tvAccept = apply_group.findViewById(R.id.accept);
        ImageView iv_apply_group_icon = apply_group.findViewById(R.id.iv_apply_group_icon);

        apply_group_name.setText(memberApply.group_name);
        apply_group_name.setVisibility(View.VISIBLE);
        tvRefuse.setText(memberApply.left_text);
        // Color.parseColor throws on a null or unknown color, so all four color keys must be
        // valid.
        tvRefuse.setBackgroundColor(Color.parseColor(memberApply.left_back_color));
        tvRefuse.setTextColor(Color.parseColor(memberApply.left_text_color));
        tvAccept.setText(memberApply.right_text);
        tvAccept.setTextColor(Color.parseColor(memberApply.right_text_color));
        tvAccept.setBackgroundColor(Color.parseColor(memberApply.right_back_color));
        apply_group_content.setText(memberApply.content);
        apply_group_title.setText(memberApply.title);
        ImageLoader.loadImageWithDefaults(context, memberApply.group_icon, 0, iv_apply_group_icon);
        // A stored left label means refused: the refuse button shows it greyed, and accept is
        // hidden. The right check below mirrors this; if both labels were stored, both buttons end
        // hidden.
        GroupClickPrefs groupClickPrefs = GroupClickPrefs.INSTANCE;
        if (groupClickPrefs.getApplyClickLeft(message.getMsgID()) != null) {
            tvRefuse.setText(groupClickPrefs.getApplyClickLeft(message.getMsgID()));
            tvRefuse.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRefuse.setTextColor(Color.parseColor("#999999"));
            tvAccept.setVisibility(View.GONE);
        }
        if (groupClickPrefs.getApplyClickRight(message.getMsgID()) != null) {
            tvRefuse.setVisibility(View.GONE);
            tvAccept.setTextColor(Color.parseColor("#999999"));
            tvAccept.setBackgroundColor(Color.parseColor("#ffffff"));
            tvAccept.setText(groupClickPrefs.getApplyClickRight(message.getMsgID()));
        }
        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Acts only while both buttons are visible, that is, before any decision. Once
                // onSuccess hides the other button, further taps only reach the tracking call.
                if (tvAccept.getVisibility() != View.GONE && tvRefuse.getVisibility() != View.GONE) {
                    StringResultCallback o = new StringResultCallback() {
                        @Override
                        public void onSuccess(final String data) {
                            tvRefuse.setText(data);
                            tvAccept.setVisibility(View.GONE);
                            tvRefuse.setTextColor(Color.parseColor("#999999"));
                            tvRefuse.setBackgroundColor(Color.parseColor("#ffffff"));
                            GroupClickPrefs.INSTANCE.setApplyClickLeft(message.getMsgID(), data);
                        }

                        @Override
                        public void onFail() {
                        }
                    };
                    // The event carries false for refuse, the ids as text and the callback. When
                    // onSuccess runs with a label, the button shows that label and it is stored;
                    // onFail leaves the card unchanged. The statistic is sent at tap time, before
                    // the outcome is known.
                    EventBus.getDefault().post(new GroupInviteAgreeEvent(String.valueOf(memberApply.group_id), false, String.valueOf(memberApply.user_id), o, String.valueOf(memberApply.invite_id)));
                    Map<String, String> params = new HashMap<>();
                    params.put("groupId", memberApply.group_id);
                    params.put("sendId", memberApply.user_id);
                    params.put("userId", String.valueOf(ServerHandler.getCurrentUserId()));
                    StatUtil.onEvent(53703003, params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (tvAccept.getVisibility() != View.GONE && tvRefuse.getVisibility() != View.GONE) {
                    StringResultCallback o = new StringResultCallback() {
                        @Override
                        public void onSuccess(final String data) {
                            tvAccept.setText(data);
                            tvRefuse.setVisibility(View.GONE);
                            tvAccept.setTextColor(Color.parseColor("#999999"));
                            tvAccept.setBackgroundColor(Color.parseColor("#ffffff"));
                            GroupClickPrefs.INSTANCE.setApplyClickRight(message.getMsgID(), data);

                        }

                        @Override
                        public void onFail() {
                        }
                    };
                    // Same as the refuse path but with true for accept. On success the refuse
                    // button is hidden and the label is stored as the right-hand choice.
                    EventBus.getDefault().post(new GroupInviteAgreeEvent(String.valueOf(memberApply.group_id), true, String.valueOf(memberApply.user_id), o, String.valueOf(memberApply.invite_id)));
                    Map<String, String> params = new HashMap<>();
                    params.put("groupId", memberApply.group_id);
                    params.put("sendId", memberApply.user_id);
                    params.put("userId", String.valueOf(ServerHandler.getCurrentUserId()));
                    StatUtil.onEvent(53703004, params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The applicant's avatar, name and profile tap are set only when the user object was
        // present.
        if (memberApplyUser != null) {
            holder.leftAvatar.setAvatar(0, memberApplyUser.logo_url, null);
            holder.timeLabel.setText(memberApplyUser.name);
            holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, memberApplyUser.route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        holder.leftBubble.addView(apply_group);
        Map<String, String> params = new HashMap<>();
        params.put("groupId", memberApply.group_id);
        params.put("sendId", memberApply.user_id);
        params.put("userId", String.valueOf(ServerHandler.getCurrentUserId()));
        StatUtil.onEvent(53703001, params);
    }

    /**
     * System tip line built from segments. Returns before touching the holder when the model or
     * its list is empty. Otherwise it sends a statistic chosen by type, shows the center container
     * and fills one TextView with a span per segment.
     */
    private void showSystemTipsMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (mSystemTipsNotify == null) {
            return;
        }
        // An empty segment list means nothing to draw, and no statistic is sent either.
        if (ValidationUtils.isCollectionEmpty(mSystemTipsNotify.list)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("group_id", message.getGroupID());
        params.put("mute_admin_user_id", String.valueOf(mSystemTipsNotify.user_id));
        // Only the two shutup types send a statistic; any other type sends none.
        if (mSystemTipsNotify.type != null) {
            if ("shutup_began".equals(mSystemTipsNotify.type)) {
                StatUtil.onEvent(61013001, params);
            } else if ("shutup_ended".equals(mSystemTipsNotify.type)) {
                StatUtil.onEvent(61013002, params);
            }
        }
        resetView(holder);
        holder.messageContainer.removeAllViews();
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_group_member_silence, null);
        TextView tv_text = contentView.findViewById(R.id.tv_text);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            for (int i = 0; i < mSystemTipsNotify.list.size(); i++) {
                SystemTipsNotify.ContentInfo item = mSystemTipsNotify.list.get(i);
                String content = item.content;
                String color = item.color;
                int is_underlined = item.is_underlined;
                Map routes = item.route;
                // Spans are laid out by a running offset. With segment A in red and BC plain, the
                // text becomes ABC, A gets span 0 to 1 and BC gets 1 to 3. A segment with null
                // content adds no text and no span.
                int start = 0;
                if (content != null) {
                    start = builder.length();
                    builder.append(content);
                }
                // 可点击的事件会有文字，没有文字以及对应的数据，则不处理
                if (ValidationUtils.isStringNotEmpty(builder.toString()) && content != null) {
                    final int finalStart = start;
                    // Each segment gets its own ClickableSpan, so a tap jumps to that segment's
                    // route. The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at
                    // either edge does not join the span.
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(@NonNull View widget) {
                            UnifyJumpHandler.INS.jump(context, routes, false);
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            if (color != null) {
                                ds.setColor(Color.parseColor(color));
                            }
                            // Underline follows is_underlined. A null color keeps the link color
                            // that the base updateDrawState applied.
                            ds.setUnderlineText(is_underlined == 1);
                        }
                    }, finalStart, finalStart + content.length(), 33);
                }
            }

            tv_text.setText(builder);
            // LinkMovementMethod is what delivers taps to ClickableSpans; without it the segments
            // would not respond.
            tv_text.setMovementMethod(LinkMovementMethod.getInstance());
            holder.messageContainer.addView(contentView);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Member-silence notice: resetSysView hides the row first, and the notice is drawn only when
     * showUsers is non-empty and lists the current user. With show_users of "12" and "34" and
     * current user 34 it shows; with no show_users at all it stays hidden.
     */
    private void showGroupMemberSilenceMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (silenceContentInfo == null) {
            return;
        }
        resetSysView(holder);
        if (silenceContentInfo.list == null) {
            return;
        }
        if (ValidationUtils.isCollectionNotEmpty(showUsers)) {
            // 只有在可见用户列表中的当前用户才显示
            boolean isShowUser = false;
            for (String showUserId : showUsers) {
                // Ids are compared as text against the current user id converted with
                // String.valueOf.
                if (TextUtils.equals(showUserId, String.valueOf(ServerHandler.getCurrentUserId()))) {
                    isShowUser = true;
                    break;
                }
            }
            if (!isShowUser) {
                return;
            }
            resetView(holder);
            holder.messageContainer.removeAllViews();
            View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_group_member_silence, null);
            TextView tv_text = contentView.findViewById(R.id.tv_text);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            try {
                // Same segment-to-span building as showSystemTipsMessage. Any exception here is
                // swallowed, and the container is added only when no exception occurred before
                // that point.
                if (ValidationUtils.isCollectionNotEmpty(silenceContentInfo.list)) {
                    for (int i = 0; i < silenceContentInfo.list.size(); i++) {
                        String content = silenceContentInfo.list.get(i).content;
                        String color = silenceContentInfo.list.get(i).color;
                        int is_underlined = silenceContentInfo.list.get(i).is_underlined;
                        Map routes = silenceContentInfo.list.get(i).route;
                        int start = 0;
                        if (content != null) {
                            start = builder.length();
                            builder.append(content);
                        }
                        if (ValidationUtils.isStringNotEmpty(builder.toString()) && content != null) {
                            final int finalStart = start;
                            builder.setSpan(new ClickableSpan() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(@NonNull View widget) {
                                    UnifyJumpHandler.INS.jump(context, routes, false);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    if (color != null) {
                                        ds.setColor(Color.parseColor(color));
                                    }
                                    ds.setUnderlineText(is_underlined == 1);
                                }
                            }, finalStart, finalStart + content.length(), 33);
                        }
                    }
                    tv_text.setText(builder);
                    tv_text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                holder.messageContainer.addView(contentView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Friend suggestion in the center container with a follow button. The follow request runs in
     * an AsyncTask. A result above 0 marks the button as followed and stores a flag, and that flag
     * restores the followed look on later binds.
     */
    private void showFriendNotifyMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (mFriendNotify == null) {
            return;
        }
        resetView(holder);
        holder.messageContainer.removeAllViews();

        View friendNotice = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_friend_notify, null);
        TextView tv_desc = friendNotice.findViewById(R.id.tv_desc);
        tv_desc.setText(mFriendNotify.desc == null ? "未知" : mFriendNotify.desc);

        ImageView iv_friend_img = friendNotice.findViewById(R.id.iv_friend_img);
        if (ValidationUtils.isStringNotEmpty(mFriendNotify.img_url)) {
            iv_friend_img.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefaults(context, mFriendNotify.img_url, 0, iv_friend_img);
        } else {
            iv_friend_img.setVisibility(View.GONE);
        }
        // A tap on the card sends a statistic and jumps, but only when icon_route exists.
        if (mFriendNotify.icon_route != null) {
            friendNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    StatUtil.onEvent(52403004);
                    UnifyJumpHandler.INS.jump(context, mFriendNotify.icon_route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        TextView tv_name = friendNotice.findViewById(R.id.tv_name);
        String name = mFriendNotify.name;
        tv_name.setText(name != null ? name : "未知");
        final TextView tv_follow = friendNotice.findViewById(R.id.tv_follow);
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("userType", mFriendNotify.user_type);
                params.put("contactType", mFriendNotify.contact_type);
                params.put("userId", mFriendNotify.friend_id);
                StatUtil.onEvent(52403005, params);
                // doInBackground runs the network call off the main thread, and onPostExecute runs
                // back on it, where the views can be changed. Every tap before a success starts a
                // new task.
                new AsyncTask<String, Void, Integer>() {
                    @Override
                    public Integer doInBackground(String... p1) {
                        return ServerApi.followUser(mFriendNotify.friend_id, "recommend_users", "");
                    }

                    @Override
                    public void onPostExecute(Integer result) {
                        // result is unboxed here, so the follow call must return a non-null
                        // Integer.
                        if (result > 0) {
                            tv_follow.setText("已关注");
                            tv_follow.setTextColor(Color.parseColor("#FF999999"));
                            tv_follow.setBackground(context.getResources().getDrawable(R.drawable.shape_corner10_radio_f1f1f1));
                            tv_follow.setClickable(false);
                            tv_desc.setText("您已成功关注" + mFriendNotify.name);
                            // The flag key joins the current login, the word follow and the friend
                            // id, so it is kept per account and per friend.
                            MyPreference.INSTANCE.setAttributeBoolean(ServerHandler.getCurrentLogin() + "follow" + mFriendNotify.friend_id, true);
                            ToastUtils2.showShortToast(context, "关注成功");
                        } else {

                            ToastUtils2.showShortToast(context, "关注失败");
                        }
                    }
                }.execute();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        if (MyPreference.INSTANCE.getAttributeBoolean(ServerHandler.getCurrentLogin() + "follow" + mFriendNotify.friend_id, false)) {
            tv_follow.setText("已关注");
            tv_follow.setTextColor(Color.parseColor("#FF999999"));
            tv_follow.setBackground(context.getResources().getDrawable(R.drawable.shape_corner10_radio_f1f1f1));
            tv_follow.setClickable(false);
            tv_desc.setText("您已成功关注" + mFriendNotify.name);
        }
        holder.messageContainer.addView(friendNotice);
    }

    /**
     * Event notice in the bubble with two buttons whose look depends on whether GroupNoticePrefs
     * records a tap for this message. Button backgrounds are cast to GradientDrawable, so the
     * layout must give them shape drawables. The shown statistics are sent on every bind.
     */
    private void showEventNoticeMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (mEventNoticeNotify == null) {
            return;
        }

        View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_group_chat_event_notice, null);

        TextView title = view.findViewById(R.id.tv_event_group_title);
        title.setText(mEventNoticeNotify.title);
        TextView tv_left = view.findViewById(R.id.tv_event_group_left);
        tv_left.setText(mEventNoticeNotify.left_text);
        TextView tv_right = view.findViewById(R.id.tv_event_group_right);
        // Right-button look: the clicked text and colors once a tap is recorded for this message,
        // otherwise the normal set. Each value is applied only when non-null, so missing ones keep
        // the layout defaults.
        if (GroupNoticePrefs.isNoticeRight(message.getMsgID())) {
            if (mEventNoticeNotify.right_text_clicked != null) {
                tv_right.setText(mEventNoticeNotify.right_text_clicked);
            }
            if (mEventNoticeNotify.right_back_color_clicked != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) tv_right.getBackground();
                gradientDrawable.setColor(Color.parseColor(mEventNoticeNotify.right_back_color_clicked));
            }
            if (mEventNoticeNotify.right_text_color_clicked != null) {
                tv_right.setTextColor(Color.parseColor(mEventNoticeNotify.right_text_color_clicked));
            }
        } else {
            if (mEventNoticeNotify.right_text != null) {
                tv_right.setText(mEventNoticeNotify.right_text);
            }
            if (mEventNoticeNotify.right_back_color != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) tv_right.getBackground();
                gradientDrawable.setColor(Color.parseColor(mEventNoticeNotify.right_back_color));
            }
            if (mEventNoticeNotify.right_text_color != null) {
                tv_right.setTextColor(Color.parseColor(mEventNoticeNotify.right_text_color));
            }
        }

        // The same choice for the left button, using its own stored flag.
        if (GroupNoticePrefs.isNoticeLeft(message.getMsgID())) {
            if (mEventNoticeNotify.left_text_clicked != null) {
                tv_left.setText(mEventNoticeNotify.left_text_clicked);
            }
            if (mEventNoticeNotify.left_back_color_clicked != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) tv_left.getBackground();
                gradientDrawable.setColor(Color.parseColor(mEventNoticeNotify.left_back_color_clicked));
            }
            if (mEventNoticeNotify.left_text_color_clicked != null) {
                tv_left.setTextColor(Color.parseColor(mEventNoticeNotify.left_text_color_clicked));
            }
        } else {
            if (mEventNoticeNotify.left_text != null) {
                tv_left.setText(mEventNoticeNotify.left_text);
            }
            if (mEventNoticeNotify.left_back_color != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) tv_left.getBackground();
                gradientDrawable.setColor(Color.parseColor(mEventNoticeNotify.left_back_color));
            }
            if (mEventNoticeNotify.left_text_color != null) {
                tv_left.setTextColor(Color.parseColor(mEventNoticeNotify.left_text_color));
            }
        }
        // Birthday notices show only the left button; kind must be non-null, or equals throws.
        if (mEventNoticeNotify.kind.equals("birthday")) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
        }
        // On the user's own notice both buttons are hidden and no button statistics are sent. For
        // other users' notices, the button-shown statistics go out, except for birthday notices.
        if (mEventNoticeNotify.user_id == ServerHandler.getCurrentUserId()) {
            tv_left.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        } else if (!mEventNoticeNotify.kind.equals("birthday")) {
            dealLeftButtomEvent(mEventNoticeNotify, false);
            dealRigtButtonEvent(mEventNoticeNotify, false);
        }
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Tap limit per message: the tap acts while the stored count is below
                // right_click_num, or on every tap when the limit is 0. With a limit of 1, the
                // first tap jumps and stores 1; the next finds 1 < 1 false and does nothing but
                // track.
                if ((GroupNoticePrefs.getNoticeRightCount(message.getMsgID()) < mEventNoticeNotify.right_click_num) || (mEventNoticeNotify.right_click_num == 0)) {
                    UnifyJumpHandler.INS.jump(context, mEventNoticeNotify.right_route, false);
                    GroupNoticePrefs.setNoticeRight(message.getMsgID(), true);
                    // The count is read after the button is marked clicked, then incremented by
                    // one, so it persists across rebinds.
                    int count = GroupNoticePrefs.getNoticeRightCount(message.getMsgID());
                    GroupNoticePrefs.setNoticeRightCount(message.getMsgID(), (count + 1));
                    dealRigtButtonEvent(mEventNoticeNotify, true);
                    if (mEventNoticeNotify.right_text_clicked != null) {
                        tv_right.setText(mEventNoticeNotify.right_text_clicked);
                    }
                    if (mEventNoticeNotify.right_back_color_clicked != null) {
                        GradientDrawable gradientDrawable = (GradientDrawable) tv_right.getBackground();
                        gradientDrawable.setColor(Color.parseColor(mEventNoticeNotify.right_back_color_clicked));
                    }

                    if (mEventNoticeNotify.right_text_color_clicked != null) {
                        tv_right.setTextColor(Color.parseColor(mEventNoticeNotify.right_text_color_clicked));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same limit rule for the left button, using left_click_num and its own stored
                // count.
                if ((GroupNoticePrefs.getNoticeLeftCount(message.getMsgID()) < mEventNoticeNotify.left_click_num) || (mEventNoticeNotify.left_click_num == 0)) {
                    UnifyJumpHandler.INS.jump(context, mEventNoticeNotify.left_route, false);
                    GroupNoticePrefs.setNoticeLeft(message.getMsgID(), true);
                    int count = GroupNoticePrefs.getNoticeLeftCount(message.getMsgID());
                    GroupNoticePrefs.setNoticeLeftCount(message.getMsgID(), (count + 1));
                    dealLeftButtomEvent(mEventNoticeNotify, true);
                    if (mEventNoticeNotify.left_text_clicked != null) {
                        tv_left.setText(mEventNoticeNotify.left_text_clicked);
                    }
                    if (mEventNoticeNotify.left_back_color_clicked != null) {
                        GradientDrawable gradientDrawable = (GradientDrawable) tv_left.getBackground();
                        gradientDrawable.setColor(Color.parseColor(mEventNoticeNotify.left_back_color_clicked));
                    }
                    if (mEventNoticeNotify.left_text_color_clicked != null) {
                        tv_left.setTextColor(Color.parseColor(mEventNoticeNotify.left_text_color_clicked));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        RelativeLayout bubbleView = getBubbleView(holder);

        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.removeAllViews();
        bubbleView.addView(view);
        showStatus(holder);
        dealEvent(mEventNoticeNotify);
    }


    /**
     * Upgrade card in the center container. The left button jumps to button_route and sends two
     * statistics; the right button posts a share event. A shown statistic is sent on every bind,
     * with title as its type when present.
     */
    private void showGroupUpgradeMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (mGroupUpgradeNotify == null) {
            return;
        }
        resetView(holder);
        holder.messageContainer.removeAllViews();

        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_group_upgrade, null);
        TextView iv_notice_icon = (TextView) contentView.findViewById(R.id.tv_content);
        TextView tv_notice_content = (TextView) contentView.findViewById(R.id.tv_event_group_left);
        TextView btn_invite_friend = (TextView) contentView.findViewById(R.id.btn_invite_friend);
        TextView tv_header = (TextView) contentView.findViewById(R.id.tv_header);
        if (ValidationUtils.isStringNotEmpty(mGroupUpgradeNotify.content)) {
            iv_notice_icon.setVisibility(View.VISIBLE);
            iv_notice_icon.setText(mGroupUpgradeNotify.content);
        } else {
            iv_notice_icon.setVisibility(View.GONE);
        }
        // A non-empty button text requires a valid button_text_color, which is parsed here; the
        // right button likewise requires button_text_color_right.
        if (ValidationUtils.isStringNotEmpty(mGroupUpgradeNotify.button_text)) {
            tv_notice_content.setVisibility(View.VISIBLE);
            tv_notice_content.setText(mGroupUpgradeNotify.button_text);
            tv_notice_content.setTextColor(Color.parseColor(mGroupUpgradeNotify.button_text_color));
        } else {
            tv_notice_content.setVisibility(View.GONE);
        }
        if (ValidationUtils.isStringNotEmpty(mGroupUpgradeNotify.header)) {
            tv_header.setText(mGroupUpgradeNotify.header);
        }
        if (ValidationUtils.isStringNotEmpty(mGroupUpgradeNotify.button_text_right)) {
            btn_invite_friend.setVisibility(View.VISIBLE);
            btn_invite_friend.setText(mGroupUpgradeNotify.button_text_right);
            btn_invite_friend.setTextColor(Color.parseColor(mGroupUpgradeNotify.button_text_color_right));
        } else {
            btn_invite_friend.setVisibility(View.GONE);
        }

        // Left button: jumps to button_route, then sends a click statistic typed upgrade and a
        // second one with the title and button text.
        tv_notice_content.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                UnifyJumpHandler.INS.jump(context, mGroupUpgradeNotify.button_route, false);
                //点击升级超级群，升级群套
                Map map = new HashMap();
                map.put("groupid", String.valueOf(mGroupUpgradeNotify.group_id));
                map.put("type", "upgrade");
                map.put("bType", mGroupUpgradeNotify.button_text);
                StatUtil.onEvent(53509003, map);

                Map map1 = new HashMap();
                map1.put("groupId", String.valueOf(mGroupUpgradeNotify.group_id));
                if (mGroupUpgradeNotify.title != null) {
                    map1.put("type", mGroupUpgradeNotify.title);
                }
                map1.put("name", mGroupUpgradeNotify.button_text);
                StatUtil.onEvent(53710003, map1);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        btn_invite_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The share data travels as an event for a subscriber to act on; the card itself
                // does not share anything.
                GroupUpgradeShareEvent groupUpgradeShareEvent = new GroupUpgradeShareEvent(mGroupUpgradeNotify.share_url, mGroupUpgradeNotify.share_kind, mGroupUpgradeNotify.title);
                EventBus.getDefault().post(groupUpgradeShareEvent);

                Map map1 = new HashMap();
                map1.put("groupId", String.valueOf(mGroupUpgradeNotify.group_id));
                if (mGroupUpgradeNotify.title != null) {
                    map1.put("type", mGroupUpgradeNotify.title);
                }
                map1.put("name", mGroupUpgradeNotify.button_text_right);
                StatUtil.onEvent(53710003, map1);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        holder.messageContainer.addView(contentView);

        Map<String, String> properties = new HashMap<String, String>();

        //曝光升级超级群，群套升级
        properties.put("groupId", String.valueOf(mGroupUpgradeNotify.group_id));
        if (mGroupUpgradeNotify.title != null) {
            properties.put("type", mGroupUpgradeNotify.title);
        }
        StatUtil.onEvent(53710002, properties);
    }

    /**
     * Album notice: the current user's own notice goes into the right bubble and other users'
     * notices into the left. The single left button jumps to button_route, first going through an
     * album-existence check when info is material. The right button is always hidden.
     */
    private void showMaterialSpaceNotifyMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (materialSpaceNotify == null) {
            return;
        }
        // A user_id equal to the current user picks the right-hand layout; the same test later
        // picks which bubble receives the card.
        if (materialSpaceNotify.user_id == ServerHandler.getCurrentUserId()) {
            resetGroupViewRight(holder);
        } else {
            resetGroupViewLeft(holder);
        }
        holder.leftBubble.removeAllViews();
        View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_group_chat_event_notice, null);

        TextView title = view.findViewById(R.id.tv_event_group_title);
        title.setText(materialSpaceNotify.title);
        TextView tv_left = view.findViewById(R.id.tv_event_group_left);
        tv_left.setText(materialSpaceNotify.button_text);
        // Both colors are parsed unconditionally and must be valid.
        tv_left.setTextColor(Color.parseColor(materialSpaceNotify.button_text_color));
        tv_left.setBackgroundColor(Color.parseColor(materialSpaceNotify.button_back_color));

        TextView tv_right = view.findViewById(R.id.tv_event_group_right);
        tv_right.setVisibility(View.GONE);

        tv_left.setOnClickListener(view1 -> {
            // The jump is wrapped in an ActionCallback carried by GroupAlbumExistEvent, so it
            // happens only when the event's receiver calls the callback. Any other info value
            // jumps directly.
            if (info != null && info.equals("material")) {
                ActionCallback b = () -> UnifyJumpHandler.INS.jump(context, materialSpaceNotify.button_route, false);
                GroupAlbumExistEvent event = new GroupAlbumExistEvent(materialSpaceNotify.album_id, b);
                EventBus.getDefault().post(event);
            } else {
                UnifyJumpHandler.INS.jump(context, materialSpaceNotify.button_route, false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });

        if (materialSpaceNotify.user_id == ServerHandler.getCurrentUserId()) {
            holder.rightBubble.addView(view);
        } else {
            holder.leftBubble.addView(view);
        }
    }

    /**
     * Group invite in the left bubble. Refuse and accept labels are persisted in GroupClickPrefs
     * as for the join request, but with resource colors. Before a decision, the buttons post
     * GroupApplyAgreeEvent. After one, and on taps on the card body, GroupHasMemberEvent asks
     * about membership, and the callback opens the chat or the group detail page.
     */
    private void showGroupInviteMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (memberInvite == null) return;
        resetGroupViewLeft(holder);
        holder.leftBubble.removeAllViews();
        View invite_group = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_group_chat_apply_notice, null);
        TextView invite_group_name = invite_group.findViewById(R.id.tv_apply_group_name);
        TextView tvRefuse = invite_group.findViewById(R.id.refuse);
        TextView tvAccept = invite_group.findViewById(R.id.accept);
        TextView tv_apply_group_content = invite_group.findViewById(R.id.tv_apply_group_content);
        RelativeLayout rl_group_message = invite_group.findViewById(R.id.rl_group_message);
        ImageView iv_apply_group_icon = invite_group.findViewById(R.id.iv_apply_group_icon);

        invite_group_name.setText(memberInvite.group_name);
        ImageLoader.loadImageWithDefaults(context, memberInvite.group_icon, 0, iv_apply_group_icon);
        if (memberInvite.desc != null)
            tv_apply_group_content.setText(memberInvite.desc);

        // Restores a stored refuse or accept label from GroupClickPrefs, greying the chosen button
        // with resource colors and hiding the other one.
        GroupClickPrefs groupClickPrefs = GroupClickPrefs.INSTANCE;
        if (groupClickPrefs.getInviteClickLeft(message.getMsgID()) != null) {
            tvRefuse.setText(groupClickPrefs.getInviteClickLeft(message.getMsgID()));
            tvRefuse.setBackgroundColor(context.getResources().getColor(R.color.white));
            tvRefuse.setTextColor(context.getResources().getColor(R.color.e6775_gray));
            tvAccept.setVisibility(View.GONE);
        }
        if (groupClickPrefs.getInviteClickRight(message.getMsgID()) != null) {
            tvRefuse.setVisibility(View.GONE);
            tvAccept.setBackgroundColor(context.getResources().getColor(R.color.white));
            tvAccept.setTextColor(context.getResources().getColor(R.color.e6775_gray));
            tvAccept.setText(groupClickPrefs.getInviteClickRight(message.getMsgID()));
        }

        rl_group_message.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Taps on the card body react only when both the IM id and the name are known,
                // since opening the chat needs them.
                if (memberInvite.group_im_id != null && memberInvite.group_name != null) {
                    BooleanCallback o = new BooleanCallback() {
                        @Override
                        public void onSuccess(boolean data) {
                            if (data) {
                                new ChatLauncher(context).startGroupChat(memberInvite.group_im_id, memberInvite.group_name, false);
                            } else {
                                // A group id starting with group_chat_room selects the general
                                // group page; other groups open the standard detail page.
                                if (message != null && message.getGroupID() != null && message.getGroupID().startsWith("group_chat_room")) {
                                    GeneralGroupDetailActivity.Companion.startActivity(context, memberInvite.group_id);
                                } else {
                                    GroupDetailActivity.showActivity(context, memberInvite.group_id);
                                }
                            }
                        }

                        public void onFail() {
                        }
                    };
                    GroupHasMemberEvent event = new GroupHasMemberEvent(memberInvite.group_id, true, memberInvite.group_name, o);
                    EventBus.getDefault().post(event);
                    Map<String, String> params = new HashMap<>();
                    params.put("groupId", memberInvite.group_id);
                    params.put("userId", String.valueOf(ServerHandler.getCurrentUserId()));
                    // The statistic's type reflects the button state: both buttons visible means
                    // undecided, otherwise it is the stored label of the remaining button.
                    if (tvRefuse.getVisibility() == View.VISIBLE && tvAccept.getVisibility() == View.VISIBLE) {
                        params.put("type", "拒绝 && 接受");
                    } else if (tvRefuse.getVisibility() == View.VISIBLE && tvAccept.getVisibility() == View.GONE) {
                        params.put("type", GroupClickPrefs.INSTANCE.getInviteClickLeft(message.getMsgID()));
                    } else if (tvRefuse.getVisibility() == View.GONE && tvAccept.getVisibility() == View.VISIBLE) {
                        params.put("type", GroupClickPrefs.INSTANCE.getInviteClickRight(message.getMsgID()));
                    }
                    StatUtil.onEvent(53703006, params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                StringSuccessCallback o = new StringSuccessCallback() {
                    @Override
                    public void onSuccess(final String data) {
                        tvAccept.setVisibility(View.GONE);
                        tvRefuse.setText(data);
                        tvRefuse.setBackgroundColor(context.getResources().getColor(R.color.white));
                        tvRefuse.setTextColor(context.getResources().getColor(R.color.e6775_gray));
                        GroupClickPrefs.INSTANCE.setInviteClickLeft(message.getMsgID(), data);
                    }

                    public void onFail() {
                    }
                };
                BooleanCallback o_group = new BooleanCallback() {
                    @Override
                    public void onSuccess(boolean data) {
                        if (data) {
                            if (memberInvite.group_im_id != null && memberInvite.group_name != null) {
                                new ChatLauncher(context).startGroupChat(memberInvite.group_im_id, memberInvite.group_name, false);
                            }
                        } else {
                            if (message != null && message.getGroupID() != null && message.getGroupID().startsWith("group_chat_room")) {
                                GeneralGroupDetailActivity.Companion.startActivity(context, memberInvite.group_id);
                            } else {
                                GroupDetailActivity.showActivity(context, memberInvite.group_id);
                            }
                        }
                    }

                    public void onFail() {
                    }
                };
                // Once one button is hidden, the decision is made, so this tap only checks
                // membership and navigates. Otherwise it sends the refusal through
                // GroupApplyAgreeEvent, with the callback that stores the label.
                if (tvAccept.getVisibility() == View.GONE || tvRefuse.getVisibility() == View.GONE) {
                    if (memberInvite.group_id != null) {
                        GroupHasMemberEvent event = new GroupHasMemberEvent(memberInvite.group_id, false, memberInvite.group_name, o_group);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    GroupApplyAgreeEvent event = new GroupApplyAgreeEvent(memberInvite.group_id, false, memberInvite.group_name, o);
                    EventBus.getDefault().post(event);
                }
                Map<String, String> params = new HashMap<>();
                params.put("groupId", memberInvite.group_id);
                params.put("userId", String.valueOf(ServerHandler.getCurrentUserId()));
                StatUtil.onEvent(53703007, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                StringSuccessCallback o = new StringSuccessCallback() {
                    @Override
                    public void onSuccess(final String data) {
                        tvRefuse.setVisibility(View.GONE);
                        tvAccept.setText(data);
                        tvAccept.setBackgroundColor(context.getResources().getColor(R.color.white));
                        tvAccept.setTextColor(context.getResources().getColor(R.color.e6775_gray));
                        GroupClickPrefs.INSTANCE.setInviteClickRight(message.getMsgID(), data);
                    }

                    public void onFail() {
                    }
                };
                BooleanCallback o_group = new BooleanCallback() {
                    @Override
                    public void onSuccess(boolean data) {
                        if (data) {
                            if (memberInvite.group_im_id != null && memberInvite.group_name != null) {
                                new ChatLauncher(context).startGroupChat(memberInvite.group_im_id, memberInvite.group_name, false);
                            }
                        } else {
                            if (message != null && message.getGroupID() != null && message.getGroupID().startsWith("group_chat_room")) {
                                GeneralGroupDetailActivity.Companion.startActivity(context, memberInvite.group_id);
                            } else {
                                GroupDetailActivity.showActivity(context, memberInvite.group_id);
                            }
                        }
                    }

                    public void onFail() {
                    }
                };
                // Accept path: the same split as for refuse, with true as the flag in both events.
                if (tvAccept.getVisibility() == View.GONE || tvRefuse.getVisibility() == View.GONE) {
                    if (memberInvite.group_id != null) {
                        GroupHasMemberEvent event = new GroupHasMemberEvent(memberInvite.group_id, true, memberInvite.group_name, o_group);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    GroupApplyAgreeEvent event = new GroupApplyAgreeEvent(memberInvite.group_id, true, memberInvite.group_name, o);
                    EventBus.getDefault().post(event);
                }

                Map<String, String> params = new HashMap<>();
                params.put("groupId", memberInvite.group_id);
                params.put("userId", String.valueOf(ServerHandler.getCurrentUserId()));
                StatUtil.onEvent(53703008, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        holder.leftBubble.addView(invite_group);
        Map<String, String> params = new HashMap<>();
        params.put("groupId", memberInvite.group_id);
        params.put("userId", String.valueOf(ServerHandler.getCurrentUserId()));
        StatUtil.onEvent(53703005, params);
    }

    /**
     * Red-packet bubble: a single-line white title over a background picked by
     * message.getLocalCustomInt(). The values 1, 2 and 3 each have their own drawable, and any
     * other value gets the default. Own messages use the received set. Taps go to
     * RedBagTouchListener with the model and the message.
     */
    private void showRedBagMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (redBag == null) return;
        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // Clears any listener left from an earlier bind; the new one is set at the end.
        bubbleView.setOnClickListener(null);
        if (message.isSelf()) {
            TextView tvRight = new TextView(context);
            tvRight.setText(redBag.red_desc);
            tvRight.setTextSize(16);
            tvRight.setTextColor(Color.WHITE);
            tvRight.setMaxEms(10);//设置一行最多能容纳多少个字
            tvRight.setEllipsize(TextUtils.TruncateAt.END);//超出部分省略号代替显示
            tvRight.setSingleLine();
            // A fixed 210 by 65 dp text box with a 50 dp left inset, and ten ems before the
            // ellipsis.
            tvRight.setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dp2px(210), AppUtil.dp2px(65)));
            tvRight.setPadding(AppUtil.dp2px(50), 0, 0, 0);
            // getLocalCustomInt is a per-message integer that the SDK keeps locally; here its
            // value only selects the background.
            if (message.getLocalCustomInt() == 1) {
                bubbleView.setBackgroundResource(R.drawable.chat_gift_received_green);
            } else if (message.getLocalCustomInt() == 2) {
                bubbleView.setBackgroundResource(R.drawable.chat_gift_received_gray);
            } else if (message.getLocalCustomInt() == 3) {
                bubbleView.setBackgroundResource(R.drawable.chat_gift_received_red);
            } else {
                bubbleView.setBackgroundResource(R.drawable.chat_gift_received);
            }
            bubbleView.addView(tvRight);
        } else {

            TextView tvLeft = new TextView(context);
            tvLeft.setText(redBag.red_desc);
            tvLeft.setTextSize(16);
            tvLeft.setMaxEms(10);//设置一行最多能容纳多少个字
            tvLeft.setEllipsize(TextUtils.TruncateAt.END);//超出部分省略号代替显示
            tvLeft.setSingleLine();
            tvLeft.setTextColor(Color.WHITE);
            tvLeft.setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dp2px(210), AppUtil.dp2px(65)));
            tvLeft.setPadding(AppUtil.dp2px(50), 0, 0, 0);
            if (message.getLocalCustomInt() == 1) {
                bubbleView.setBackgroundResource(R.drawable.chat_gift_green);
            } else if (message.getLocalCustomInt() == 2) {
                bubbleView.setBackgroundResource(R.drawable.chat_gift_gray);
            } else if (message.getLocalCustomInt() == 3) {
                bubbleView.setBackgroundResource(R.drawable.chat_gift_red);
            } else {
                bubbleView.setBackgroundResource(R.drawable.chat_gift);
            }
            bubbleView.addView(tvLeft);
        }
        bubbleView.setOnClickListener(new RedBagTouchListener(redBag, message));
        showStatus(holder);
    }

    /**
     * Sends the homework statistic only for the card types comment and submit; other cards send
     * nothing.
     */
    private void dealHomeworkEvent(ShareMessage shareMessage) {
        if ((ValidationUtils.isStringNotEmpty(shareMessage.card_type)) && (TextUtils.equals(shareMessage.card_type, "comment") || TextUtils.equals(shareMessage.card_type, "submit"))) {
            Map<String, Object> params = new HashMap<>();
            params.put("group_id", shareMessage.group_id);
            params.put("goods_id", shareMessage.goods_id);
            params.put("card_type", shareMessage.card_type);
            params.put("rank", shareMessage.rank);
            StatUtil.trackKeyValueEventsWithParams("homework_card_click", params);
        }
    }

    /**
     * Route card. info shows the tip row when non-empty, and the logo shows when present. A bubble
     * tap jumps to route and may send the homework statistic; nothing happens when route is null.
     */
    private void showRouteMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (shareMessage == null) return;
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_custom_route, null);
        ImageView ivCardIcon = (ImageView) contentView.findViewById(R.id.iv_card_icon);
        TextView tvCardTip = (TextView) contentView.findViewById(R.id.tv_card_tip);
        TextView tvCardTitle = (TextView) contentView.findViewById(R.id.tv_card_title);
        LinearLayout actionLayout = (LinearLayout) contentView.findViewById(R.id.ll_action_layout);
        // With info the action row shows that text; without info the row is hidden.
        if (ValidationUtils.isStringNotEmpty(info)) {
            actionLayout.setVisibility(View.VISIBLE);
            tvCardTip.setText("" + info);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        tvCardTitle.setText("" + shareMessage.desc);
        if (ValidationUtils.isStringNotEmpty(shareMessage.logo_url)) {
            ivCardIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, shareMessage.logo_url, R.drawable.bg_default_image_circle, ivCardIcon);
        } else {
            ivCardIcon.setVisibility(View.GONE);
        }

        View giftLine = contentView.findViewById(R.id.gift_l);
        TextView giftButton = (TextView) contentView.findViewById(R.id.btn_gift);
        // The gift button appears only on received messages that carry gift_route; own messages
        // never show it.
        if (shareMessage.gift_route != null && !message.isSelf()) {
            giftButton.setVisibility(View.VISIBLE);
            giftLine.setVisibility(View.VISIBLE);
            giftButton.setOnClickListener(v -> {
                UnifyJumpHandler.INS.jump(context, shareMessage.gift_route, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            giftLine.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
        }

        RelativeLayout bubbleView = getBubbleView(holder);
        // Own messages get 10 dp left and 15 dp right padding on the right bubble. Received ones
        // get 15 dp left and 10 dp right on the left bubble. Bottom padding is 0 on both.
        if (message.isSelf()) {
            holder.rightBubble.setPadding(AppUtil.dp2px(10), AppUtil.dp2px(10), AppUtil.dp2px(15), 0);
        } else {
            holder.leftBubble.setPadding(AppUtil.dp2px(15), AppUtil.dp2px(10), AppUtil.dp2px(10), 0);
        }
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(contentView);
        if (message.isSelf()) {
            bubbleView.setBackgroundResource(R.drawable.bg_im_self);
        }
        // Send progress and resend controls are hidden whatever the send state.
        holder.resendIcon.setVisibility(View.GONE);
        holder.sendProgress.setVisibility(View.GONE);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (shareMessage.route != null) {
                    UnifyJumpHandler.INS.jump(context, shareMessage.route, false);
                    dealHomeworkEvent(shareMessage);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Guide card: shows desc in a layout 52 percent of the screen wide, so a 1080 px screen gives
     * 561 px. The bubble jumps to route only when route exists.
     */
    private void showGuideMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (shareMessage == null) return;
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_custom_guide, null);
        ImageView iv_group_help = (ImageView) contentView.findViewById(R.id.iv_group_help);
        TextView tv_group_help_desc_one = (TextView) contentView.findViewById(R.id.tv_group_help_desc_one);
        TextView tv_group_help_desc_two = (TextView) contentView.findViewById(R.id.tv_group_help_desc_two);

        tv_group_help_desc_one.setText(shareMessage.desc);
        contentView.setLayoutParams(new ViewGroup.LayoutParams((int) (MyApplication.getScreenSize().width() * 0.52), -2));
        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(contentView);

        if (shareMessage.route != null) {
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, shareMessage.route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        showStatus(holder);
    }

    /**
     * Rich card centered in the container: title, desc, an optional image and a footer. When the
     * sender id or the group id equals the literal 6671, shown and tap statistics are sent with
     * title and desc. Taps jump only when route is set.
     */
    private void showOfficeTipMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (officeTip == null) return;
        resetView(holder);
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_office_tip, null);
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        ImageView iv_image = contentView.findViewById(R.id.iv_group_help);
        TextView tv_desc = contentView.findViewById(R.id.tv_desc);
        TextView tv_bottom_desc = contentView.findViewById(R.id.tv_route_text);
        View bottomLine = contentView.findViewById(R.id.gift_l);
        tv_title.setText(officeTip.title);
        tv_desc.setText(officeTip.desc);
        // 来自官方账号的卡片需要曝光统计
        if (message != null) {
            if (message.getUserID() != null && "6671".equals(message.getUserID())) {
                Map<String, String> params = new HashMap<>();
                params.put("title", officeTip.title);
                params.put("desc", officeTip.desc);
                StatUtil.onEvent(63014016, params);
            } else if (message.getGroupID() != null && "6671".equals(message.getGroupID())) {
                Map<String, String> params = new HashMap<>();
                params.put("title", officeTip.title);
                params.put("desc", officeTip.desc);
                StatUtil.onEvent(63014016, params);
            }
        }
        if (ValidationUtils.isStringNotEmpty(officeTip.logo_url)) {
            iv_image.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) iv_image.getLayoutParams();
            // The image fills the screen width minus 30 dp per side, with a height of 177/315 of
            // that width. At density 3 on a 1080 px screen, the width is 900 px and the height is
            // 900*177/315 = 505 px after integer division.
            int imageWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(30) * 2;
            tagParams.width = imageWidth;
            tagParams.height = imageWidth * 177 / 315;
            iv_image.setLayoutParams(tagParams);
            ImageLoader.loadImageWithDefaults(context, officeTip.logo_url, 0, iv_image);
        } else {
            iv_image.setVisibility(View.GONE);
        }
        if (officeTip.route != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, officeTip.route, false);
                    if (message.getUserID() != null && "6671".equals(message.getUserID())) {
                        Map<String, String> params = new HashMap<>();
                        params.put("title", officeTip.title);
                        params.put("desc", officeTip.desc);
                        StatUtil.onEvent(63014017, params);
                    } else if (message.getGroupID() != null && "6671".equals(message.getGroupID())) {
                        Map<String, String> params = new HashMap<>();
                        params.put("title", officeTip.title);
                        params.put("desc", officeTip.desc);
                        StatUtil.onEvent(63014017, params);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // An empty footer hides both the footer text and its divider line.
        if (ValidationUtils.isStringNotEmpty(officeTip.bottom_desc)) {
            tv_bottom_desc.setText(officeTip.bottom_desc);
        } else {
            tv_bottom_desc.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, centered horizontally in the
        // container.
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-1, -2);
        // The top margin is 120 px, not dp.
        tipParams.topMargin = 120;
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.messageContainer.addView(contentView, tipParams);
    }

    /**
     * Image card in the center container. The image gets the payload's width and height; when the
     * width exceeds the screen width minus 60 dp, both are scaled by the same ratio. A tap jumps
     * to route when route is set.
     */
    private void showImageMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        resetView(holder);
        holder.messageContainer.removeAllViews();
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_image_tip, null);
        ImageView iv_image = contentView.findViewById(R.id.iv_group_help);
        // Without an image URL the view is hidden, and the card holds only the tap target if route
        // is set.
        if (ValidationUtils.isStringNotEmpty(imageTip.url)) {
            iv_image.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) iv_image.getLayoutParams();
            tagParams.width = NumberFormatUtil.toInt(imageTip.width);
            tagParams.height = NumberFormatUtil.toInt(imageTip.height);

            // Example with a limit of 900 px: width 1200 and height 600 become 900 by 600/1200*900
            // = 450, while a width of 800 keeps 800 by 600 unchanged.
            int maxWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(30) * 2;
            if (NumberFormatUtil.toInt(imageTip.width) > maxWidth) {
                tagParams.width = maxWidth;
                tagParams.height = (int) (NumberFormatUtil.toInt(imageTip.height) / (float) NumberFormatUtil.toInt(imageTip.width) * maxWidth);
            }
            iv_image.setLayoutParams(tagParams);
            ImageLoader.loadImageWithDefaults(context, imageTip.url, 0, iv_image);
        } else {
            iv_image.setVisibility(View.GONE);
        }
        if (imageTip.route != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, imageTip.route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        holder.messageContainer.addView(contentView);
    }

    /**
     * Centered grey chip with a coin icon saying who claimed whose red packet, worded from the
     * current user's side. States 0 and 1 name the claimer in the highlight color and then the
     * sender. State 1 adds that the packet is used up, only when the viewer sent it. State 2 shows
     * the refund line only to the sender.
     */
    private void showRedBagTipMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (redBagTip == null) return;
        resetView(holder);
        holder.messageContainer.removeAllViews();
        //设置圆角
        GradientDrawable app_money = new GradientDrawable();
        app_money.setCornerRadius(AppUtil.dp2px(4));// 设置4圆角
        app_money.setColor(Color.parseColor("#cecece"));
        // The chip is built in code with a 4 dp rounded grey background, a coin icon on the left
        // and single-line white 13 sp text.
        TextView mTip = new TextView(context);
        Drawable drawable = MyApplication.getAppContext().getDrawable(R.drawable.red_money_icon);
        mTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTip.setCompoundDrawablePadding(AppUtil.dp2px(4));
        mTip.setTextSize(13);
        mTip.setTextColor(Color.WHITE);
        mTip.setBackground(app_money);
        mTip.setPadding(AppUtil.dp2px(6), AppUtil.dp2px(1), AppUtil.dp2px(6), AppUtil.dp2px(1));
        mTip.setGravity(Gravity.CENTER);
        mTip.setSingleLine();
        // userId stays empty when there is no current user, so none of the id comparisons match.
        SpannableString spannableString = null;
        String userId = "";
        String gainUserName = null;
        String sendUserName = null;
        // Name words: if the viewer claimed the packet, the claimer becomes the you word plus a
        // space. If the viewer also sent it, the sender becomes the own-packet word; if the viewer
        // only sent it, the you word. Otherwise the names from the payload are used.
        if (ServerHandler.getCurrentUserId() != null) {
            userId = ServerHandler.getCurrentUserId().toString();
            if (userId.equals(redBagTip.gain_user_id)) {
                gainUserName = "你 ";
            } else {
                gainUserName = redBagTip.gain_user_name + " ";
            }
            if (userId.equals(redBagTip.send_user_id)) {
                if ("你 ".equals(gainUserName)) {
                    sendUserName = "自己发";
                } else {
                    sendUserName = "你";
                }
            } else {
                sendUserName = redBagTip.send_user_name;
            }
        }
        // The color span covers the claimer word including its trailing space, for example the
        // first 2 characters when it is the you word.
        if (redBagTip.state == 0) {
            spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f55a45")), 0, gainUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (redBagTip.state == 1) {
            if (userId.equals(redBagTip.send_user_id)) {
                spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包,你的红包已被领完");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f55a45")), 0, gainUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f55a45")), 0, gainUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (redBagTip.state == 2) {
            if (userId.equals(redBagTip.send_user_id)) {
                spannableString = new SpannableString("红包未被领取完，已退还至你的钱包");
            }
        }
        if (spannableString != null) {
            mTip.setText(spannableString);
        }
        // The chip is added even when no text was set, for example for state 2 seen by anyone but
        // the sender.
        holder.messageContainer.addView(mTip);
    }

    /**
     * Keyword red packet drawn in the video bubble: a 260 by 90 dp image, a title at 75 by 20 dp
     * and a status line at 75 by 40 dp. The image and the status depend on the side and on
     * getLocalCustomInt. A server URL gives the image plus a status text; a missing URL falls back
     * to a bundled drawable with no status line.
     */
    private void showKeywordsRedBagMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (redBag == null) return;
        // Uses the video bubble and clears the listener from any earlier bind before a new one is
        // chosen below.
        RelativeLayout bubbleView = getImVideoBubbleView(holder);
        bubbleView.setOnClickListener(null);
        // The bubble background is removed, so only the packet image shows.
        bubbleView.setBackground(null);

        ImageView redPoket = new ImageView(context);
        RelativeLayout.LayoutParams redParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(260), DensityUtils.dp2px(90));
        redParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        redParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        redParams.topMargin = 0;
        redParams.leftMargin = 0;
        redPoket.setLayoutParams(redParams);
        bubbleView.addView(redPoket);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(redBag.red_desc);
        tvTitle.setTextSize(14);
        tvTitle.setMaxEms(12);//设置一行最多能容纳多少个字
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);//超出部分省略号代替显示
        tvTitle.setSingleLine();
        tvTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.leftMargin = AppUtil.dp2px(75);
        titleParams.topMargin = AppUtil.dp2px(20);
        tvTitle.setLayoutParams(titleParams);

        TextView tvLeft = new TextView(context);
        tvLeft.setTextSize(12);
        tvLeft.setMaxEms(6);//设置一行最多能容纳多少个字
        tvLeft.setEllipsize(TextUtils.TruncateAt.END);//超出部分省略号代替显示
        tvLeft.setSingleLine();
        tvLeft.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        leftParams.leftMargin = AppUtil.dp2px(75);
        leftParams.topMargin = AppUtil.dp2px(40);
        tvLeft.setLayoutParams(leftParams);
        // Own messages use the right_* URLs and the right-facing drawables; received ones use the
        // left_* set.
        if (message.isSelf()) {
            if (message.getLocalCustomInt() == 1) {
                //领完
                if (ValidationUtils.isStringNotEmpty(redBag.right_touched_url)) {
                    ImageLoader.loadImageWithDefaults(context, redBag.right_touched_url, 0, redPoket);
                    tvLeft.setText(context.getResources().getString(R.string.red_get_red_all));
                    bubbleView.addView(tvLeft);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.open_red_right_icon));
                }
            } else if (message.getLocalCustomInt() == 2) {
                //2 - 过期
                if (ValidationUtils.isStringNotEmpty(redBag.right_touched_url)) {
                    tvLeft.setText(context.getResources().getString(R.string.red_get_out));
                    bubbleView.addView(tvLeft);
                    ImageLoader.loadImageWithDefaults(context, redBag.right_touched_url, 0, redPoket);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.red_gray_right_icon));
                }
            } else if (message.getLocalCustomInt() == 3) {
                //3 - 已领取
                if (ValidationUtils.isStringNotEmpty(redBag.right_touched_url)) {
                    tvLeft.setText(context.getResources().getString(R.string.red_get_yet));
                    bubbleView.addView(tvLeft);
                    ImageLoader.loadImageWithDefaults(context, redBag.right_touched_url, 0, redPoket);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.red_img_gray_icon));
                }
            } else {
                //0 - 可领取
                if (ValidationUtils.isStringNotEmpty(redBag.right_untouched_url)) {
                    tvLeft.setText(context.getResources().getString(R.string.red_get_can));
                    bubbleView.addView(tvLeft);
                    ImageLoader.loadImageWithDefaults(context, redBag.right_untouched_url, 0, redPoket);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.open_red_img_icon));
                }
            }
            // The title is added after the image and status line, so it draws above the packet
            // image.
            bubbleView.addView(tvTitle);
        } else {
            //领完
            if (message.getLocalCustomInt() == 1) {
                if (ValidationUtils.isStringNotEmpty(redBag.left_touched_url)) {
                    ImageLoader.loadImageWithDefaults(context, redBag.left_touched_url, 0, redPoket);
                    tvLeft.setText(context.getResources().getString(R.string.red_get_red_all));
                    bubbleView.addView(tvLeft);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.open_red_left_icon));
                }
            } else if (message.getLocalCustomInt() == 2) {
                //2 - 过期
                if (ValidationUtils.isStringNotEmpty(redBag.left_touched_url)) {
                    tvLeft.setText(context.getResources().getString(R.string.red_get_out));
                    bubbleView.addView(tvLeft);
                    ImageLoader.loadImageWithDefaults(context, redBag.left_touched_url, 0, redPoket);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.red_gray_left_icon));
                }
            } else if (message.getLocalCustomInt() == 3) {
                //3 - 已领取
                if (ValidationUtils.isStringNotEmpty(redBag.left_touched_url)) {
                    tvLeft.setText(context.getResources().getString(R.string.red_get_yet));
                    bubbleView.addView(tvLeft);
                    ImageLoader.loadImageWithDefaults(context, redBag.left_touched_url, 0, redPoket);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.red_img_left_gray_icon));
                }
            } else {
                if (ValidationUtils.isStringNotEmpty(redBag.left_untouched_url)) {
                    tvLeft.setText(context.getResources().getString(R.string.red_get_can));
                    bubbleView.addView(tvLeft);
                    ImageLoader.loadImageWithDefaults(context, redBag.left_untouched_url, 0, redPoket);
                } else {
                    redPoket.setImageDrawable(context.getResources().getDrawable(R.drawable.open_red_blue_icon));
                }
            }
            bubbleView.addView(tvTitle);
        }
        // Any positive state opens the push view for this packet. State 0 instead posts a
        // PassWordInputEvent whose password is red_desc.
        if (message.getLocalCustomInt() > 0) {
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Uses the group id of the wrapped message and the fixed text h5url, together
                    // with the message id.
                    RedBagPushListener redBagPushListener = new RedBagPushListener(redBag.code, getMessage().getGroupID(), "h5url", message.getMsgID());
                    redBagPushListener.showPush();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PassWordInputEvent event = new PassWordInputEvent("");
                    event.password = redBag.red_desc;
                    EventBus.getDefault().post(event);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        showStatus(holder);
    }

    /**
     * Tip chip for keyword red packets, built exactly as in showRedBagTipMessaage from redBagTip.
     */
    private void showKeywordsRedBagTipMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (redBagTip == null) return;
        resetView(holder);
        holder.messageContainer.removeAllViews();
        //设置圆角
        GradientDrawable app_money = new GradientDrawable();
        app_money.setCornerRadius(AppUtil.dp2px(4));// 设置4圆角
        app_money.setColor(Color.parseColor("#cecece"));
        TextView mTip = new TextView(context);
        Drawable drawable = MyApplication.getAppContext().getDrawable(R.drawable.red_money_icon);
        mTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTip.setCompoundDrawablePadding(AppUtil.dp2px(4));
        mTip.setTextSize(13);
        mTip.setTextColor(Color.WHITE);
        mTip.setBackground(app_money);
        mTip.setPadding(AppUtil.dp2px(6), AppUtil.dp2px(1), AppUtil.dp2px(6), AppUtil.dp2px(1));
        mTip.setGravity(Gravity.CENTER);
        mTip.setSingleLine();
        SpannableString spannableString = null;
        String userId = "";
        String gainUserName = null;
        String sendUserName = null;
        if (ServerHandler.getCurrentUserId() != null) {
            userId = ServerHandler.getCurrentUserId().toString();
            if (userId.equals(redBagTip.gain_user_id)) {
                gainUserName = "你 ";
            } else {
                gainUserName = redBagTip.gain_user_name + " ";
            }
            if (userId.equals(redBagTip.send_user_id)) {
                if ("你 ".equals(gainUserName)) {
                    sendUserName = "自己发";
                } else {
                    sendUserName = "你";
                }
            } else {
                sendUserName = redBagTip.send_user_name;
            }
        }
        if (redBagTip.state == 0) {
            spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f55a45")), 0, gainUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (redBagTip.state == 1) {
            if (userId.equals(redBagTip.send_user_id)) {
                spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包,你的红包已被领完");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f55a45")), 0, gainUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f55a45")), 0, gainUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (redBagTip.state == 2) {
            if (userId.equals(redBagTip.send_user_id)) {
                spannableString = new SpannableString("红包未被领取完，已退还至你的钱包");
            }
        }
        if (spannableString != null) {
            mTip.setText(spannableString);
        }
        holder.messageContainer.addView(mTip);
    }

    private void resetGiftViewLeft(ChatAdapter.ViewHolder holder) {
        holder.bottomContainer.setVisibility(View.VISIBLE);
        holder.selectorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sent-gift layout: shows the bottom bubble and hides the send progress and the selector.
     */
    private void resetGiftViewRight(ChatAdapter.ViewHolder holder) {
        holder.bottomBubble.setVisibility(View.VISIBLE);
        holder.sendProgress.setVisibility(View.GONE);
        holder.selectorContainer.setVisibility(View.GONE);
    }

    /**
     * Shows only bottomBubble of the three row sections and also hides send progress; used when a
     * card belongs on the current user's side.
     */
    private void resetGroupViewRight(ChatAdapter.ViewHolder holder) {
        holder.bottomContainer.setVisibility(View.GONE);
        holder.bottomBubble.setVisibility(View.VISIBLE);
        holder.sendProgress.setVisibility(View.GONE);
        holder.messageContainer.setVisibility(View.GONE);
    }

    /**
     * Shows only bottomContainer of the three sections and leaves send progress alone; used for
     * left-side cards such as invites and requests.
     */
    private void resetGroupViewLeft(ChatAdapter.ViewHolder holder) {
        holder.bottomContainer.setVisibility(View.VISIBLE);
        holder.bottomBubble.setVisibility(View.GONE);
        holder.messageContainer.setVisibility(View.GONE);
    }

    /**
     * Hides all three sections, so nothing of the row remains visible.
     */
    private void resetSysView(ChatAdapter.ViewHolder holder) {
        holder.bottomContainer.setVisibility(View.GONE);
        holder.bottomBubble.setVisibility(View.GONE);
        holder.messageContainer.setVisibility(View.GONE);
    }

    /**
     * Shows only the center container, for full-width notices.
     */
    private void resetView(ChatAdapter.ViewHolder holder) {
        holder.bottomContainer.setVisibility(View.GONE);
        holder.bottomBubble.setVisibility(View.GONE);
        holder.messageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A null text leaves whatever the layout set.
     */
    private void setTextViewData(TextView textView, String text) {
        if (text != null) textView.setText(text);
    }

    /**
     * Honor card in the video bubble. The button look follows HonorPrefs for this message, and the
     * button is hidden on own messages. The first tap marks the message clicked, restyles the
     * button, posts CommentHonorEvent with params and sends a statistic. Every tap, first or not,
     * then jumps to route.
     */
    private void showHonorLabelMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (this.honorLabel == null) return;
        RelativeLayout bubbleView = getImVideoBubbleView(holder);
        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_custom_honor, null);
        TextView tvHonorTitle = contentView.findViewById(R.id.tv_honor_remind_title);
        TextView tvHonorDes = contentView.findViewById(R.id.tv_honor_remind_desc);
        TextView tvBtn = contentView.findViewById(R.id.tv_honor_remind_btn);
        // A stored click for this message shows the after-click look; otherwise the normal look is
        // shown.
        if (HonorPrefs.instance.isClicked(this.message.getMsgID())) {
            tvBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.honor_get_btn_bg));
            tvBtn.setTextColor(ContextCompat.getColor(context, R.color.e6777));
            if (this.honorLabel.button_text_after_click != null) {
                tvBtn.setText(this.honorLabel.button_text_after_click);
            }
        } else {
            tvBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.honor_get_btn_bg_normol));
            tvBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
            if (this.honorLabel.button_text != null) {
                tvBtn.setText(this.honorLabel.button_text);
            }
        }
        if (this.honorLabel.title != null) {
            tvHonorTitle.setText(this.honorLabel.title);
        }
        if (this.honorLabel.content != null) {

            tvHonorDes.setText(this.honorLabel.content);
        }

        if (this.message.isSelf()) {
            tvBtn.setVisibility(View.GONE);
        } else tvBtn.setVisibility(View.VISIBLE);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                HonorPrefs instance = HonorPrefs.instance;
                // Only the first tap per message posts the event and sends the statistic, because
                // the stored flag is checked and set here.
                if (!instance.isClicked(CustomMessage.this.message.getMsgID())) {
                    instance.setClicked(CustomMessage.this.message.getMsgID(), Boolean.TRUE);
                    tvBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.honor_get_btn_bg));
                    tvBtn.setTextColor(ContextCompat.getColor(context, R.color.e6777));
                    if (honorLabel.button_text_after_click != null) {
                        tvBtn.setText(honorLabel.button_text_after_click);
                    }
                    EventBus.getDefault().post(new CommentHonorEvent(honorLabel.params));
                    Map<String, String> map = new HashMap<>();
                    if (honorLabel.honor_user_id != null) {
                        map.put("honor_user_id", honorLabel.honor_user_id);
                    }
                    if (honorLabel.content_type != null) {
                        map.put("content_type", honorLabel.content_type);
                    }
                    StatUtil.onStringIdEvent("promotion_im_card_click", map);
                }
                // The jump runs on every tap, including taps after the first.
                UnifyJumpHandler.INS.jump(context, CustomMessage.this.honorLabel.route, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Old children are removed, and the bubble is set to full width (-1) with wrapped height
        // before the card is added.
        bubbleView.removeAllViews();
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        bubbleView.addView(contentView);
        showStatus(holder);
    }

    /**
     * Chat-bot reply in the bubble, as a CustomFontTextView that receives this whole message. Its
     * link taps open the tapped item in H5Activity.
     */
    private void showChatbotPluginMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (chatBotMessage == null) return;
        CustomFontTextView contentView = new CustomFontTextView(MyApplication.getAppContext());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.BLACK);
        contentView.setLineSpacing(1, 1.2f);
        contentView.setMessage(CustomMessage.this);
        contentView.setCallback(new CustomFontTextView.LinkClickListener() {
            @Override
            public void onClick(View view, int code, int index, String item) {
                H5Activity.showActivity(context, item, true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds, int type, int position, String text) {
            }
        });

        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(contentView);
        showStatus(holder);
    }

    /**
     * Group suggestion list in the left bubble: content as the heading, then a vertical
     * RecyclerView fed with data through GroupRecommendAdapter.
     */
    private void showGroupRecommendMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (groupRecommend == null) return;
        holder.leftBubble.removeAllViews();
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_message_card_recommend, null);
        TextView content = contentView.findViewById(R.id.tv_content);
        if (groupRecommend.content != null) {
            content.setText(groupRecommend.content);
        }
        RecyclerView group_card_recommend = contentView.findViewById(R.id.group_card_recommend);
        GroupRecommendAdapter groupRecommendAdapter = new GroupRecommendAdapter(context);
        group_card_recommend.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Each item gets a 12 dp top gap. The decoration is added once per bind to a freshly
        // inflated list, so decorations do not pile up.
        group_card_recommend.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = DensityUtils.dp2px(12);
            }
        });
        group_card_recommend.setAdapter(groupRecommendAdapter);
        // setGroups hands the parsed list to the adapter, and a null data list is passed on as it
        // is.
        groupRecommendAdapter.setGroups(groupRecommend.data);
        holder.leftBubble.addView(contentView);
    }

    /**
     * Material upload card in the video bubble. An orientation of 1 uses the horizontal layout and
     * any other value the vertical one. dealMaterialView sets the cover, the play icon and the tap
     * handler, and the bubble background is removed.
     */
    private void showGroupMeterialUploadMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (classMaterialUpload == null) return;
        RelativeLayout bubbleView = getImVideoBubbleView(holder);
        View contentView;
        if (classMaterialUpload.orientation == MATERIAL_ORIENTATION_HORIZONTAL) {
            contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_material_upload_horizontal, null);
            RoundRectImageView iv_cover = contentView.findViewById(R.id.iv_material_cover_horizontal);
            RelativeLayout rl_material = contentView.findViewById(R.id.rl_material_horizontal);
            dealMaterialView(iv_cover, contentView.findViewById(R.id.iv_material_play_horizontal), bubbleView, context);
        } else {
            contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_material_upload_vertical, null);
            RoundRectImageView iv_cover = contentView.findViewById(R.id.iv_material_cover_vertical);
            RelativeLayout rl_material = contentView.findViewById(R.id.rl_material_vertical);
            dealMaterialView(iv_cover, contentView.findViewById(R.id.iv_material_play_vertical), bubbleView, context);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        holder.sendProgress.setVisibility(View.GONE);
        bubbleView.setBackground(null);
        bubbleView.removeAllViews();
        bubbleView.addView(contentView, params);
    }

    /**
     * Loads the cover when icon is set, shows the play icon for any type other than photo, and
     * makes bubble taps jump to route.
     */
    private void dealMaterialView(RoundRectImageView ivCover, ImageView ivPlay, RelativeLayout bubbleView, final Context context) {
        if (ValidationUtils.isStringNotEmpty(classMaterialUpload.icon)) {
            ImageLoader.loadImageWithDefaults(context, classMaterialUpload.icon, R.drawable.bg_default_image_round, ivCover);
        }
        // 视频作品显示播放图标
        if (classMaterialUpload.type == MATERIAL_PHOTO) {
            ivPlay.setVisibility(View.GONE);
        } else {
            ivPlay.setVisibility(View.VISIBLE);
        }
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Fast repeated taps are tracked but do not jump.
                if (ClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                UnifyJumpHandler.INS.jump(context, classMaterialUpload.route, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Private gift card. If the current user id as text equals fromUserId, the sent layout goes
     * into the right bubble with the send-side title, text and route. Otherwise the received
     * layout goes into a white, centered left bubble with the receive-side ones.
     */
    private void showIMSendGiftMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (imSendGiftMsg == null) return;
        // Concatenating with an empty string gives the current user id as text, for comparison
        // with fromUserId.
        if (("" + ServerHandler.getCurrentUserId()).equals(fromUserId)) {
            resetGiftViewRight(holder);
            holder.rightBubble.removeAllViews();
            View giftMessage = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_im_gift_send, null);
            ImageView iv_icon = giftMessage.findViewById(R.id.iv_icon);
            if (imSendGiftMsg.getIcon_url() != null) {
                ImageLoader.loadImageWithDefaults(MyApplication.getAppContext(), imSendGiftMsg.getIcon_url(), 0, iv_icon);
            }
            TextView tv_title = giftMessage.findViewById(R.id.tv_title);
            if (imSendGiftMsg.getTitle_send() != null) {
                tv_title.setText(imSendGiftMsg.getTitle_send());
            }
            TextView tv_desc = giftMessage.findViewById(R.id.tv_content);
            if (imSendGiftMsg.getContent_send() != null) {
                tv_desc.setText(imSendGiftMsg.getContent_send());
            }
            RelativeLayout btn_gift = giftMessage.findViewById(R.id.rl_gift_send);
            holder.rightBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, imSendGiftMsg.getRoute_send(), false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.rightBubble.setBackgroundResource(R.drawable.bg_im_self);
            holder.rightBubble.addView(giftMessage);
        } else {
            resetGroupViewLeft(holder);
            holder.leftBubble.removeAllViews();
            View receveGiftMessage = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_im_gift_receive, null);
            ImageView iv_icon = receveGiftMessage.findViewById(R.id.iv_icon);
            if (imSendGiftMsg.getIcon_url() != null) {
                ImageLoader.loadImageWithDefaults(MyApplication.getAppContext(), imSendGiftMsg.getIcon_url(), 0, iv_icon);
            }
            TextView tv_title = receveGiftMessage.findViewById(R.id.tv_title);
            if (imSendGiftMsg.getTitle_receive() != null) {
                tv_title.setText(imSendGiftMsg.getTitle_receive());
            }
            TextView tv_desc = receveGiftMessage.findViewById(R.id.tv_content);
            if (imSendGiftMsg.getContent_receive() != null) {
                tv_desc.setText(imSendGiftMsg.getContent_receive());
            }
            RelativeLayout btn_gift = receveGiftMessage.findViewById(R.id.rl_gift_receive);
            holder.leftBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, imSendGiftMsg.getRoute_receive(), false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.leftBubble.addView(receveGiftMessage);
            holder.leftBubble.setBackgroundResource(R.drawable.chat_custom_bg_white_corner);
            holder.leftBubble.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Group gift card at a fixed 260 dp width, with a transparent background and no padding. The
     * sender sees the sent layout with no tap action; everyone else sees the received layout,
     * whose gift button jumps to route.
     */
    private void showIMGroupSendGiftMessage(final ChatAdapter.ViewHolder holder, final Context mContext) {
        if (mGroupGiftMessage == null) return;
        // The sender test compares the current user id as text with sender_id.
        if (("" + ServerHandler.getCurrentUserId()).equals(mGroupGiftMessage.sender_id)) {
            resetGiftViewRight(holder);
            holder.rightContainer.setPadding(0, 0, 0, 0);
            holder.rightBubble.removeAllViews();

            holder.rightBubble.setBackgroundColor(Color.TRANSPARENT);
            holder.rightBubble.setPadding(0, 0, 0, 0);

            // The bubble's existing layout params are edited in place to a 260 dp width, and the
            // height stays as it was.
            ViewGroup.LayoutParams layoutParams = holder.rightBubble.getLayoutParams();
            layoutParams.width = AppUtil.dp2px(260);
            holder.rightBubble.setLayoutParams(layoutParams);

            // Inflating with the bubble as parent but without attaching keeps the layout's own
            // root params for addView.
            View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.group_chat_send_gift_message, holder.rightBubble, false);

            if (mGroupGiftMessage != null) {
                TextView title = view.findViewById(R.id.title);
                title.setText(mGroupGiftMessage.title);

                TextView btn_detail = view.findViewById(R.id.dil_gift);
                btn_detail.setText(mGroupGiftMessage.name);

                ImageView left_icon_url = view.findViewById(R.id.iv_gift_icon);
                ImageLoader.loadImageWithDefaults(mContext, mGroupGiftMessage.left_icon_url, R.drawable.gift_icon_sample_118, left_icon_url);
            }
            holder.rightBubble.addView(view);
        } else {
            resetGroupViewLeft(holder);
            holder.leftContainer.setPadding(0, 0, 0, 0);
            holder.leftBubble.removeAllViews();

            holder.leftBubble.setBackgroundColor(Color.TRANSPARENT);
            holder.leftBubble.setPadding(0, 0, 0, 0);

            ViewGroup.LayoutParams layoutParams = holder.leftBubble.getLayoutParams();
            layoutParams.width = AppUtil.dp2px(260);
            holder.leftBubble.setLayoutParams(layoutParams);

            View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.group_chat_receive_gift_message, holder.leftBubble, false);
            TextView title = view.findViewById(R.id.title);
            title.setText(mGroupGiftMessage.title);

            TextView btn_detail = view.findViewById(R.id.dil_gift);
            btn_detail.setText(mGroupGiftMessage.name);

            ImageView left_icon_url = view.findViewById(R.id.iv_gift_icon);
            ImageLoader.loadImageWithDefaults(mContext, mGroupGiftMessage.left_icon_url, R.drawable.gift_icon_sample_118, left_icon_url);

            TextView btn_gift = view.findViewById(R.id.btn_gift);
            btn_gift.setOnClickListener(v -> {
                UnifyJumpHandler.INS.jump(mContext, mGroupGiftMessage.route, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            holder.leftBubble.addView(view);
        }
    }

    /**
     * Group call card in the center container with a header icon, content and up to two buttons.
     * The left button jumps to button_route; the right one posts GroupUpgradeShareEvent with
     * header as the title. Each button sends a statistic, and a shown statistic goes out on every
     * bind.
     */
    private void showGroupCallMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (mGroupCallNotify == null) return;
        resetView(holder);
        holder.messageContainer.removeAllViews();

        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_group_call, null);
        TextView tv_text = (TextView) contentView.findViewById(R.id.tv_content);
        TextView tv_btn1 = (TextView) contentView.findViewById(R.id.tv_event_group_left);
        TextView tv_btn2 = (TextView) contentView.findViewById(R.id.btn_invite_friend);
        ImageView iv_cont = (ImageView) contentView.findViewById(R.id.iv_cont);
        ImageLoader.loadImageWithDefaults(context, mGroupCallNotify.header_icon, R.drawable.bg_default_image_circle, iv_cont);
        if (ValidationUtils.isStringNotEmpty(mGroupCallNotify.content)) {
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(mGroupCallNotify.content);
        } else {
            tv_text.setVisibility(View.GONE);
        }
        if (ValidationUtils.isStringNotEmpty(mGroupCallNotify.button_text)) {
            tv_btn1.setVisibility(View.VISIBLE);
            tv_btn1.setText(mGroupCallNotify.button_text);
            tv_btn1.setTextColor(Color.parseColor(mGroupCallNotify.button_text_color));
            // The button backgrounds must be GradientDrawable for this cast, and the background
            // color keys must be valid whenever the text is non-empty.
            GradientDrawable gradientDrawable = (GradientDrawable) tv_btn1.getBackground();
            gradientDrawable.setColor(Color.parseColor(mGroupCallNotify.button_background_color));
        } else {
            tv_btn1.setVisibility(View.GONE);
        }

        if (ValidationUtils.isStringNotEmpty(mGroupCallNotify.button_text_right)) {
            tv_btn2.setVisibility(View.VISIBLE);
            tv_btn2.setText(mGroupCallNotify.button_text_right);
            tv_btn2.setTextColor(Color.parseColor(mGroupCallNotify.button_text_color_right));
            GradientDrawable gradientDrawable = (GradientDrawable) tv_btn2.getBackground();
            gradientDrawable.setColor(Color.parseColor(mGroupCallNotify.button_background_color_right));
        } else {
            tv_btn2.setVisibility(View.GONE);
        }
        tv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(context, mGroupCallNotify.button_route, false);

                Map map = new HashMap();
                map.put("groupId", String.valueOf(mGroupCallNotify.group_id));
                // String.valueOf turns a null header into the text null here, while the shown
                // statistic below leaves type out in that case.
                map.put("type", String.valueOf(mGroupCallNotify.header));
                map.put("name", mGroupCallNotify.button_text);
                StatUtil.onEvent(53710003, map);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                GroupUpgradeShareEvent groupUpgradeShareEvent = new GroupUpgradeShareEvent(mGroupCallNotify.share_url, mGroupCallNotify.share_kind, mGroupCallNotify.header);
                EventBus.getDefault().post(groupUpgradeShareEvent);

                Map map1 = new HashMap();
                map1.put("groupId", String.valueOf(mGroupCallNotify.group_id));
                map1.put("type", String.valueOf(mGroupCallNotify.header));
                map1.put("name", mGroupCallNotify.button_text_right);
                StatUtil.onEvent(53710003, map1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.messageContainer.addView(contentView);

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("groupId", String.valueOf(mGroupCallNotify.group_id));
        String header = mGroupCallNotify.header;
        if (header != null) {
            properties.put("type", header);
        }
        StatUtil.onEvent(53710002, properties);
    }

    /**
     * Quiz row in the center container, drawing whichever of the three parts is non-null. A right
     * answer becomes one line of span text, an end or timeout state becomes the state card, and a
     * tip becomes colored text. When all three are null, the container is just cleared.
     */
    private void showQuizMessage(final ChatAdapter.ViewHolder holder, final Context context,
                                 QuizMessage.AnswerRight answerRight, QuizMessage.AnswerState answerState, QuizMessage.AnswerTip answerTip) {
        resetView(holder);
        final RelativeLayout container = holder.messageContainer;
        if (answerRight != null) {
            container.removeAllViews();
            TextView tvRight = new TextView(MyApplication.getAppContext());
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvRight.setGravity(Gravity.CENTER);
            tvRight.setPadding(AppUtil.dp2px(6), AppUtil.dp2px(2), AppUtil.dp2px(6), AppUtil.dp2px(2));
            // Layout of the line: an optional tag plus two spaces, then user_name, then content.
            // With tag VIP, user Tom and content answered, the text is VIP  Tomanswered. The tag
            // spans 0 to 3, the name 5 to 8, and the content starts at 8.
            String style = ValidationUtils.isStringNotEmpty(answerRight.tag) ? answerRight.tag + "  " : "";
            SpannableString ss = new SpannableString(style + answerRight.user_name + answerRight.content);
            try {
                if (ValidationUtils.isStringNotEmpty(answerRight.tag)) {
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor(answerRight.tagColor)), 0, answerRight.tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (ValidationUtils.isStringNotEmpty(answerRight.user_name)) {
                int start = ValidationUtils.isStringNotEmpty(answerRight.tag) ? answerRight.tag.length() + 2 : 0;
                int end = ValidationUtils.isStringNotEmpty(answerRight.tag) ? answerRight.tag.length() + answerRight.user_name.length() + 2 : answerRight.user_name.length();
                ss.setSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        if (ValidationUtils.isStringNotEmpty(answerRight.user_id)) {
                            // user_id must be numeric text, since parseInt runs on tap.
                            UserDetailActivity.Companion.start(container.getContext(), Integer.parseInt(answerRight.user_id));
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Color parse failures are caught and logged, so drawing goes on with the
                        // link color.
                        try {
                            ds.setColor(Color.parseColor(answerRight.user_color));
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (ValidationUtils.isStringNotEmpty(answerRight.content)) {
                // startIndex is the length of tag, two spaces and user name, which is where
                // content begins.
                int startIndex = (ValidationUtils.isStringNotEmpty(answerRight.tag) ? answerRight.tag + "  " + answerRight.user_name : answerRight.user_name).length();
                try {
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor(answerRight.content_color)), startIndex, startIndex + answerRight.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            // LinkMovementMethod makes the name span tappable, and the whole view also gets its
            // own tap to route when route is set.
            tvRight.setMovementMethod(LinkMovementMethod.getInstance());
            tvRight.setText(ss);
            tvRight.setBackground(container.getContext().getResources().getDrawable(R.drawable.bg_answer_right));
            if (answerRight.route != null) {
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(container.getContext(), answerRight.route, false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            container.addView(tvRight);
        } else if (answerState != null) {
            container.removeAllViews();
            View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_custom_quiz_answer, null);
            TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            TextView tv_question_content = (TextView) contentView.findViewById(R.id.tv_content);
            TextView tv_question_answer = (TextView) contentView.findViewById(R.id.tv_question_answer);
            tv_title.setText(answerState.title);
            tv_question_content.setText(answerState.question_content);
            tv_question_answer.setText(answerState.question_answer);
            // The quiz layout root must have a GradientDrawable background; its fill is set to a
            // fixed color.
            GradientDrawable gradientDrawable = (GradientDrawable) contentView.getBackground();
            gradientDrawable.setColor(Color.parseColor("#ffdb5e"));
            if (answerState.route != null) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(container.getContext(), answerState.route, false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            container.addView(contentView);
        } else if (answerTip != null) {
            container.removeAllViews();
            TextView tvRight = new TextView(MyApplication.getAppContext());
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvRight.setGravity(Gravity.CENTER);
            tvRight.setPadding(AppUtil.dp2px(6), AppUtil.dp2px(2), AppUtil.dp2px(6), AppUtil.dp2px(2));
            if (ValidationUtils.isStringNotEmpty(answerTip.tip_content)) {
                tvRight.setText(answerTip.tip_content);
            }
            if (ValidationUtils.isStringNotEmpty(answerTip.tip_color)) {
                try {
                    tvRight.setTextColor(Color.parseColor(answerTip.tip_color));
                } catch (Exception e) {
                }
            }
            container.addView(tvRight);

            tvRight.setBackground(container.getContext().getResources().getDrawable(R.drawable.bg_answer_right));
            if (answerTip.route != null) {
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(container.getContext(), answerTip.route, false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        } else {
            container.removeAllViews();
        }
    }


    /**
     * Sticker in a bubble with no background. The path is turned into a full URL unless a local
     * file exists at the resolved path, in which case the file is used. When the GIF loads, the
     * view is resized to keep its aspect within bounds.
     */
    private void showGifMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (faceMessage == null) return;
        final ImageView imageView = new ImageView(context);
        RelativeLayout bubbleView = getBubbleView(holder);
        RelativeLayout.LayoutParams v = new RelativeLayout.LayoutParams(DensityUtils.dp2px(120), DensityUtils.dp2px(120));
        imageView.setLayoutParams(v);

        // toFullUrl and resolveLocalPath come from the image loader. The local file wins when it
        // exists and is not a directory.
        String gifPath = ImageLoader.toFullUrl(faceMessage.getPath());
        File temp = new File(ImageLoader.resolveLocalPath(faceMessage.getPath()));
        if (temp.exists() && !temp.isDirectory())
            gifPath = temp.getAbsolutePath();

        ImageLoader.loadBitmapListener(MyApplication.getAppContext(), gifPath, 0, imageView, new com.bumptech.glide.request.RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide continue with its normal handling and show the
                // failure or the loaded image itself.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource != null) {
                    // 设置Gif规则
                    int maxWidth = (int) Math.min(DensityUtils.dp2px(120), AppUtil.getScreenWidth(context) * 0.35);
                    // Bounds: width = min(120 dp, 35% of screen) and height = min(120 dp, max(80
                    // dp, width*h/w)). At density 3 on 1080 px, the width is min(360, 378) = 360.
                    // A 200 by 100 GIF gives 180, which is raised to 240, so the view becomes 360
                    // by 240.
                    int maxHeight = Math.min(DensityUtils.dp2px(120), Math.max(DensityUtils.dp2px(80), maxWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth()));
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, maxHeight));
                }
                return false;
            }
        });

        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(imageView);
        // The sticker shows without a bubble background, and the resend and progress views are
        // hidden.
        bubbleView.setBackground(null);
        holder.resendIcon.setVisibility(View.GONE);
        holder.sendProgress.setVisibility(View.GONE);
        showStatus(holder);
    }

    /**
     * Material card on a shared layout. The title is single-line when info is present, otherwise
     * up to three lines. The icon prefers logo_url over the logo path. A tap only shows a toast
     * saying sharing is closed.
     */
    private void showCustomMaterialMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (material == null) return;

        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_custom_material, null);
        ImageView actionIcon = (ImageView) contentView.findViewById(R.id.iv_action_icon);
        TextView actionTitle = (TextView) contentView.findViewById(R.id.tv_action_title);
        if (ValidationUtils.isStringNotEmpty(info)) {
            actionTitle.setSingleLine(true);
        } else {
            actionTitle.setSingleLine(false);
            actionTitle.setMaxLines(3);
        }
        TextView tv_action_desc = (TextView) contentView.findViewById(R.id.info);

        ImageLoader.loadImageWithDefaults(context, ValidationUtils.isStringNotEmpty(material.logo_url) ? material.logo_url : material.getLogoPath(), 0, actionIcon);
        actionTitle.setText(material.getName());
        if (info != null) {
            tv_action_desc.setText(info);
        }
        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(contentView);

        showStatus(holder);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ToastUtils2.showShortToast(context, "素材分享功能暂时关闭");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Video card on the same layout. A tap opens the video by its server id through ShareHelper,
     * with the chat-detail place name.
     */
    private void showCustomVideoMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (video == null) return;

        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_custom_material, null);
        ImageView iv_action_icon = (ImageView) contentView.findViewById(R.id.iv_action_icon);
        TextView tv_action_title = (TextView) contentView.findViewById(R.id.tv_action_title);
        if (ValidationUtils.isStringNotEmpty(info)) {
            tv_action_title.setSingleLine(true);
        } else {
            tv_action_title.setSingleLine(false);
            tv_action_title.setMaxLines(3);
        }
        TextView actionDesc = (TextView) contentView.findViewById(R.id.info);

        ImageLoader.loadImageWithDefaults(context, ValidationUtils.isStringNotEmpty(video.getLogoUrl()) ? video.getLogoUrl() : video.getLogoPath(), 0, iv_action_icon);
        tv_action_title.setText(video.getName());
        if (info != null) {
            actionDesc.setText(info);
        }
        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(contentView);

        showStatus(holder);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ShareHelper shareHelper = new ShareHelper(context);
                shareHelper.jumpToVideo(video.getIdInServer(), ColorvPlace.chat_detail.name());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Live card on the same layout. A tap starts the live room by its room id.
     */
    private void showCustomLiveMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (live == null) return;

        View contentView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_message_custom_material, null);
        ImageView actionIcon = (ImageView) contentView.findViewById(R.id.iv_action_icon);
        TextView actionTitle = (TextView) contentView.findViewById(R.id.tv_action_title);
        if (ValidationUtils.isStringNotEmpty(info)) {
            actionTitle.setSingleLine(true);
        } else {
            actionTitle.setSingleLine(false);
            actionTitle.setMaxLines(3);
        }
        TextView tv_action_desc = (TextView) contentView.findViewById(R.id.info);

        ImageLoader.loadImageWithDefaults(context, live.getLogoPath(), 0, actionIcon);
        actionTitle.setText(live.getName());
        if (info != null) {
            tv_action_desc.setText(info);
        }
        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(contentView);

        showStatus(holder);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                new LiveOptionHandler(context).startLiveDefault(live.getRoom_id());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Link message: the link text sits in a CustomFontTextView whose own link taps open
     * H5Activity. A tap on the bubble opens the URL that UrlMatcher.findUrl finds in the stored
     * page, with an ACTION_VIEW intent, and does nothing when none is found.
     */
    private void showCustomUrlMessaage(final ChatAdapter.ViewHolder holder, final Context context) {
        if (urlMessage == null) return;
        final CustomFontTextView tvMessage = new CustomFontTextView(MyApplication.getAppContext());
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvMessage.setTextColor(Color.parseColor("#61709f"));
        tvMessage.setLinkText(urlMessage.getContent());
        tvMessage.setCallback(new CustomFontTextView.LinkClickListener() {
            @Override
            public void onClick(View view, int code, int index, String item) {
                H5Activity.showActivity(context, item, true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds, int type, int position, String text) {
            }
        });

        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bubbleView.addView(tvMessage);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ValidationUtils.isStringNotEmpty(urlMessage.getPage())) {

                    String netURL = UrlMatcher.findUrl(urlMessage.getPage());
                    if (ValidationUtils.isStringNotEmpty(netURL)) {
                        Uri localUri = Uri.parse(netURL);
                        Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
                        context.startActivity(localIntent);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        showStatus(holder);
    }

    /**
     * Builds an outgoing custom message from a code, a JSON text and an action parameter. An empty
     * text leaves content out. An invalid text throws before actionParam is added, so the error is
     * logged and only userAction remains. parse is not run, so type, kind and the models stay
     * unset.
     */
    public CustomMessage(int userAction, String strContent, String actionParam) {
        JSONObject jParent = new JSONObject();
        try {
            jParent.put("userAction", userAction);
            // content is parsed from the text, so it is embedded as an object rather than as a
            // quoted string.
            if (ValidationUtils.isStringNotEmpty(strContent)) {
                JSONObject jContent = new JSONObject(strContent);
                jParent.put("content", jContent);
            }
            if (actionParam != null)
                jParent.put("actionParam", actionParam);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        try {
            String data = jParent.toString();
            // String.getBytes uses the platform default charset, UTF-8 on Android, which matches
            // the decoding in parse.
            message = V2TIMManager.getMessageManager().createCustomMessage(data.getBytes());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Builds an outgoing sticker message. kind becomes the bracketed name. The envelope holds code
     * 101 with content type gif, the name as kind and info, and data holding chs as the bracketed
     * name, the gif and png paths and type 1. The face model is not assigned to the faceMessage
     * field here.
     */
    public CustomMessage(FaceMessage faceMessage) {
        JSONObject jParent = new JSONObject();
        String summary = faceMessage.getName();
        // A null name becomes [null] through string concatenation, and smile becomes [smile].
        kind = summary;
        if (kind == null || !kind.startsWith("[") || !kind.endsWith("]"))
            kind = "[" + kind + "]";

        JSONObject danceobj = new JSONObject();
        String shuoming = "[" + faceMessage.getName() + "]";
        try {
            danceobj.put("type", "gif");
            danceobj.put(KIND, faceMessage.getName());
            danceobj.put("info", faceMessage.getName());
            JSONObject dancedata = new JSONObject();
            dancedata.put("chs", shuoming);
            dancedata.put("gif", faceMessage.getPath());
            dancedata.put("png", faceMessage.getCoverPath());
            dancedata.put("type", 1);
            danceobj.put("data", dancedata);
            jParent.put("userAction", TYPE_COLORV_GIF);
            jParent.put(CONTENT, danceobj);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        try {
            String data = jParent.toString();
            this.message = V2TIMManager.getMessageManager().createCustomMessage(data.getBytes());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * Preview text: kind, with null replaced by a single space that is also stored back into kind.
     */
    @Override
    public SpannableStringBuilder getSummary() {
        if (kind == null) kind = " ";
        return new SpannableStringBuilder(kind);
    }

    /**
     * Nothing is persisted for custom messages; the method body is empty.
     */
    @Override
    public void save() {

    }

    /**
     * Plain accessors over the parsed models.
     */
    public ShareMessage getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(ShareMessage shareMessage) {
        this.shareMessage = shareMessage;
    }

    public Live getLive() {
        return live;
    }

    public void setLive(Live live) {
        this.live = live;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Slide getVideo() {
        return video;
    }

    public void setVideo(Slide video) {
        this.video = video;
    }

    public UrlMessage getUrlMessage() {
        return urlMessage;
    }

    public void setUrlMessage(UrlMessage urlMessage) {
        this.urlMessage = urlMessage;
    }

    public FaceMessage getFaceMessage() {
        return faceMessage;
    }

    public void setFaceMessage(FaceMessage faceMessage) {
        this.faceMessage = faceMessage;
    }

    /**
     * Setters replace the models that the show methods read, and take effect on the next
     * showMessage call.
     */
    public void setRedBag(RedBag redBag) {
        this.redBag = redBag;
    }

    public void setRedBagTip(RedBagTip redBagTip) {
        this.redBagTip = redBagTip;
    }

    public RedBag getRedBag() {
        return redBag;
    }

    public RedBagTip getRedBagTip() {
        return redBagTip;
    }

    public OfficeTip getOfficeTip() {
        return officeTip;
    }

    public QuizMessage getQuizMessage() {
        return quizMessage;
    }

    /**
     * redBagTipPush holds the code-111 notice. showMessage does not draw it, but it is available
     * here.
     */
    public RedBagTip getRedBagTipPush() {
        return redBagTipPush;
    }

    public void setRedBagTipPush(RedBagTip redBagTipPush) {
        this.redBagTipPush = redBagTipPush;
    }

    public void setOfficeTip(OfficeTip officeTip) {
        this.officeTip = officeTip;
    }

    public void setQuizMessage(QuizMessage quizMessage) {
        this.quizMessage = quizMessage;
    }

    public ImageTip getImageTip() {
        return imageTip;
    }

    public void setImageTip(ImageTip imageTip) {
        this.imageTip = imageTip;
    }

    public ChatBotMessage getChatBotMessage() {
        return chatBotMessage;
    }

    public void setChatBotMessage(ChatBotMessage chatBotMessage) {
        this.chatBotMessage = chatBotMessage;
    }

    public SilenceContentInfo getSilenceContentInfo() {
        return silenceContentInfo;
    }

    public void setSilenceContentInfo(SilenceContentInfo silenceContentInfo) {
        this.silenceContentInfo = silenceContentInfo;
    }
}
