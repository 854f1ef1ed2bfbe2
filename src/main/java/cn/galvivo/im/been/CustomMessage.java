/*
 * Wraps a Tencent IM custom element whose payload is a JSON object keyed by "userAction", for
 * outgoing typing notices, shared cards and stickers, and for received messages of those kinds.
 * Every constructor stores the payload and then calls parseContent on the same bytes, so sent and
 * received messages fill the fields the same way. showMessage picks a layout from the parsed
 * "type" string, fills it from whichever model parsing produced, and attaches a click action that
 * opens a video, album, material, live room or web link. Stickers are drawn as a bare image with
 * no bubble. getSummary shows the kind in brackets, and save keeps nothing.
 */
package cn.galvivo.im.been;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.ShareLinkHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.im.ui.adapter.MessageHolder;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.SqureMaterialDetailActivity;
import cn.galvivo.ui.activity.hanlder.LiveInviteHelper;
import cn.galvivo.ui.activity.hanlder.VideoActionHandler;
import cn.galvivo.ui.view.UrlTextView;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息
 */

public class CustomMessage extends IMMessage {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * COLORV covers both card payloads (userAction 100) and sticker payloads (userAction 101);
     * showMessage tells them apart by the "type" string.
     */
    public enum Type {
        TYPING,      //输入状态
        COLORV,      //ColorV提供消息
        INVALID      //无效消息
    }

    /**
     * Set only by parseContent, which every constructor calls; showMessage draws nothing unless it
     * is COLORV.
     */
    private Type contentType;
    //图文：自定义信息
    private Slide video;
    /**
     * At most one of video, material, live and urlContent is filled per message, chosen by the
     * payload's "type".
     */
    private Material material;
    private Live live;            //直播间
    /**
     * Compared against the type strings in parseContent and showMessage, so a payload with an
     * unlisted type parses but renders nothing.
     */
    private String type;          //类型：图文名称/视频/房间名称
    private UrlContent urlContent;//网页
    /**
     * Optional text; when present the card title is cut to one line to leave room for it.
     */
    private String info;          //简介
    //输入状态
    private final int typingAction = 14;
    //自定义消息(图文)
    private final int colorvAction = 100;
    //gif消息
    private final int gifAction = 101;
    /**
     * Filled only for userAction 101 with type "gif"; its name holds the bracketed "chs" label,
     * not the bare kind.
     */
    private MaterialItem gifContent;
    /**
     * Read by getSummary; the sticker constructor sets it early, and parseContent then overwrites
     * it from the payload's "kind".
     */
    private String kind;

    public Type getContentType() {
        return contentType;
    }

    /**
     * For TYPING writes userAction 14 with the in-progress status; for COLORV wraps content, which
     * must be a JSON object string, under "content" with userAction 100. INVALID, or a
     * JSONException such as content not being valid JSON, leaves json empty, so the element
     * carries zero bytes and parseContent logs an error and keeps contentType INVALID.
     */
    public CustomMessage(Type type, String content, String desc) {
        message = new TIMMessage();
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (type.equals(Type.TYPING)) {
                jsonObject.put("userAction", typingAction);
                jsonObject.put("actionParam", "EIMAMSG_InputStatus_Ing");
                json = jsonObject.toString();
            } else if (type.equals(Type.COLORV)) {
                jsonObject.put("userAction", colorvAction);
                jsonObject.put("content", new JSONObject(content));
                json = jsonObject.toString();
            }
        } catch (JSONException e) {
            Log.e(tag, "generate json error");
        }
        TIMCustomElem elem = new TIMCustomElem();
        // String.getBytes uses the platform charset, which is UTF-8 on Android, matching the UTF-8
        // decode in parseContent.
        elem.setData(json.getBytes());
        elem.setDesc(desc);
        message.addElement(elem);
        // Parsing the bytes just stored means the sender's own copy gets the same fields a
        // receiver would.
        parseContent(json.getBytes());
    }

    /**
     * The cast needs element 0 to be a TIMCustomElem; any other element type throws
     * ClassCastException here.
     */
    public CustomMessage(TIMMessage message) {
        this.message = message;
        parseContent(((TIMCustomElem) message.getElement(0)).getData());
    }

    /**
     * Builds
     * {"userAction":101,"content":{"type":"gif","kind":name,"info":name,"data":{"chs":"[name]","gif":…,"png":…,"type":1}}}.
     * For a name "smile", chs is "[smile]", which becomes gifContent's name after parsing. No
     * description is set on the element.
     */
    public CustomMessage(MaterialItem materialItem) {
        JSONObject jsonObject = new JSONObject();
        kind = materialItem.getName();
        message = new TIMMessage();
        JSONObject content = new JSONObject();
        String chs = "[" + materialItem.getName() + "]";
        try {
            content.put("type", "gif");
            content.put("kind", materialItem.getName());
            content.put("info", materialItem.getName());
            //data
            JSONObject object = new JSONObject();
            object.put("chs", chs);
            object.put("gif", materialItem.getGif());
            object.put("png", materialItem.getPng());
            object.put("type", 1);
            content.put("data", object);

            jsonObject.put("userAction", gifAction);
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = jsonObject.toString().getBytes();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        message.addElement(elem);
        parseContent(data);

    }

    /**
     * Decodes the bytes as UTF-8 JSON and branches on userAction: 14 is typing, 100 is a card, 101
     * is a sticker. Only an IOException or JSONException reaches the log line at the end, because
     * the success path returns early.
     */
    private void parseContent(byte[] data) {
        try {
            // Starting at INVALID means an unknown userAction, or a payload that fails before a
            // branch assigns a type, stays INVALID.
            contentType = Type.INVALID;
            String jsonData = new String(data, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonData);
            int userAction = OrmliteUtils.getInteger(jsonObject, "userAction");
            if (userAction == typingAction) {
                contentType = Type.TYPING;
                // An end-of-typing notice is turned back into INVALID, and a missing "actionParam"
                // throws and is logged.
                if (jsonObject.getString("actionParam").equals("EIMAMSG_InputStatus_End")) {
                    contentType = Type.INVALID;
                }
            } else if (userAction == colorvAction) {
                contentType = Type.COLORV;
                JSONObject content = jsonObject.getJSONObject("content");
                // getString throws when "type" or "kind" is absent, which jumps to the error log
                // with the fields read so far kept.
                type = content.getString("type");
                kind = content.getString("kind");
                if (kind == null)
                    kind = "未知";
                if (content.has("info")) {
                    info = content.getString("info");
                }
                // Each card type reads its own "data" block through OrmliteUtils helpers; the keys
                // differ per type, e.g. "video_id" versus "material_id".
                if ("custom_video_message".equals(type)) {
                    JSONObject data2 = content.getJSONObject("data");
                    Slide slide = new Video();
                    slide.setIdInServer(OrmliteUtils.getInteger(data2, "video_id"));
                    slide.setLogoPath(OrmliteUtils.getString(data2, "video_logo"));
                    slide.setName(OrmliteUtils.getString(data2, "video_name"));
                    slide.setRace(OrmliteUtils.getString(data2, "video_race"));
                    video = slide;
                } else if ("custom_material_message".equals(type)) {
                    JSONObject data2 = content.getJSONObject("data");
                    Material slide = new Material();
                    slide.setIdInServer(OrmliteUtils.getInteger(data2, "material_id"));
                    slide.setLogoPath(OrmliteUtils.getString(data2, "material_logo"));
                    slide.setName(OrmliteUtils.getString(data2, "material_name"));
                    material = slide;
                } else if ("custom_live_message".equals(type)) {
                    JSONObject data2 = content.getJSONObject("data");
                    Live slide = new Live();
                    // Live rooms are keyed by room_id rather than idInServer, and the click
                    // handler opens the room by that id.
                    slide.setRoom_id(OrmliteUtils.getInteger(data2, "room_id"));
                    slide.setLogoPath(OrmliteUtils.getString(data2, "live_logo"));
                    slide.setName(OrmliteUtils.getString(data2, "live_name"));
                    live = slide;
                } else if ("custom_url_message".equals(type)) {
                    JSONObject data2 = content.getJSONObject("data");
                    String description = data2.getString("description");
                    String url = data2.getString("url");
                    UrlContent urlEntity = new UrlContent();
                    // urlContent is assigned even when description or url is empty; in that case
                    // neither is copied in.
                    if (CollectionUtil.isNotEmpty(description) && CollectionUtil.isNotEmpty(url)) {
                        urlEntity.setDescription(description);
                        urlEntity.setUrl(url);
                    }
                    urlContent = urlEntity;
                }
            } else if (userAction == gifAction) {
                // Stickers also count as COLORV so showMessage handles them in the same pass,
                // distinguished by type "gif".
                contentType = Type.COLORV;
                JSONObject content = jsonObject.getJSONObject("content");
                type = content.getString("type");
                kind = content.getString("kind");
                if (kind == null)
                    kind = "未知";
                if (content.has("info")) {
                    info = content.getString("info");
                }
                if ("gif".equals(type)) {
                    gifContent = new MaterialItem();
                    JSONObject data2 = content.getJSONObject("data");
                    gifContent.setName(data2.getString("chs"));
                    gifContent.setPng(data2.getString("png"));
                    gifContent.setGif(data2.getString("gif"));
                }
            }
            // Skips the error log below on any successful parse, including unknown userAction
            // values.
            return;
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        Log.e(tag, "parse json error");
    }


    /**
     * Draws only COLORV messages. The type checks are independent ifs, and each needs its parsed
     * model to be non-null before it inflates anything.
     */
    @Override
    public void showMessage(MessageHolder viewHolder, final Context context) {
        if (contentType.equals(Type.COLORV)) {
            // Clears whatever a recycled holder's bubble held before the new content is added.
            clearView(viewHolder);
            if ("custom_video_message".equals(type)) {
                if (video != null) {
                    // Video, material and live cards all reuse the same layout, with its cover,
                    // name and info views.
                    View child = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.video_message_item, null);
                    final ImageView imageView = (ImageView) child.findViewById(R.id.cover);
                    TextView name = (TextView) child.findViewById(R.id.name);
                    // With info present the title takes one line; without it the title may wrap to
                    // three lines.
                    if (CollectionUtil.isNotEmpty(info)) {
                        name.setSingleLine(true);
                    } else {
                        name.setSingleLine(false);
                        name.setMaxLines(3);
                    }
                    TextView infoTextView = (TextView) child.findViewById(R.id.info);
                    ImageLoader.display(imageView, video.getLogoPath(), null, null);
                    name.setText(video.getName());
                    if (info != null) {
                        infoTextView.setText(info);
                    }
                    RelativeLayout bubble = getBubbleView(viewHolder);
                    // Wrap-content sizing replaces any fixed width a recycled bubble may carry,
                    // such as a voice message's computed length.
                    bubble.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bubble.addView(child);
                    showStatus(viewHolder);
                    bubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The context given to showMessage must be an Activity, or this cast
                            // throws when the card is tapped.
                            VideoActionHandler videoActionHandler = new VideoActionHandler((Activity) context);
                            // Race "video" opens a video, "album" opens an album, and any other
                            // race makes the tap do nothing.
                            if ("video".equals(video.getRace())) {
                                videoActionHandler.openVideo(video.getIdInServer(), ColorvPlace.chat_detail.name(), false);
                            } else if ("album".equals(video.getRace())) {
                                videoActionHandler.openAlbum(video.getIdInServer(), ColorvPlace.chat_detail.name(), false);
                            }

                        }
                    });
                }
            }
            if ("custom_material_message".equals(type)) {
                if (material != null) {
                    View child = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.video_message_item, null);
                    final ImageView imageView = (ImageView) child.findViewById(R.id.cover);
                    TextView name = (TextView) child.findViewById(R.id.name);
                    if (CollectionUtil.isNotEmpty(info)) {
                        name.setSingleLine(true);
                    } else {
                        name.setSingleLine(false);
                        name.setMaxLines(3);
                    }
                    TextView infoTextView = (TextView) child.findViewById(R.id.info);
                    ImageLoader.display(imageView, material.getLogoPath(), null, null);
                    name.setText(material.getName());
                    if (info != null) {
                        infoTextView.setText(info);
                    }
                    RelativeLayout bubble = getBubbleView(viewHolder);
                    bubble.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bubble.addView(child);
                    showStatus(viewHolder);
                    bubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fetches the material from the server by id off the main thread. A
                            // non-null result is passed Serializable under "material" to the
                            // detail screen; null shows a "素材不可用" toast.
                            new AsyncTask<String, Void, Material>() {
                                @Override
                                protected Material doInBackground(String... params) {
                                    return ApiHandler.getMaterial(material.getIdInServer());
                                }
                                @Override
                                protected void onPostExecute(Material m) {
                                    super.onPostExecute(m);
                                    if (m != null) {
                                        Intent intent = new Intent(context, SqureMaterialDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("material", m);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);

                                    } else {
                                        ToastUtil.show(context, "素材不可用");
                                    }
                                }
                            }.execute();
                        }
                    });
                }
            }
            if ("custom_live_message".equals(type)) {
                if (live != null) {
                    View child = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.video_message_item, null);
                    final ImageView imageView = (ImageView) child.findViewById(R.id.cover);
                    TextView name = (TextView) child.findViewById(R.id.name);
                    if (CollectionUtil.isNotEmpty(info)) {
                        name.setSingleLine(true);
                    } else {
                        name.setSingleLine(false);
                        name.setMaxLines(3);
                    }
                    TextView infoTextView = (TextView) child.findViewById(R.id.info);
                    ImageLoader.display(imageView, live.getLogoPath(), null, null);
                    name.setText(live.getName());
                    if (info != null) {
                        infoTextView.setText(info);
                    }
                    RelativeLayout bubble = getBubbleView(viewHolder);
                    bubble.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bubble.addView(child);

                    showStatus(viewHolder);
                    bubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveInviteHelper liveHelper = new LiveInviteHelper(context);
                            // Opens the room by its room_id; both flags are passed as false.
                            liveHelper.openLive(live.getRoom_id(), false, false);
                        }
                    });
                }
            }
            if ("custom_url_message".equals(type)) {
                if (urlContent != null) {
                    // Link messages show only the description, as 13sp text in a fixed color,
                    // instead of a card.
                    TextView urlTextView = new UrlTextView(MyApplication.getAppContext());
                    urlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    urlTextView.setText(urlContent.getDescription());
                    urlTextView.setTextColor(Color.parseColor("#61709f"));
                    RelativeLayout bubble = getBubbleView(viewHolder);
                    bubble.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bubble.addView(urlTextView);
                    bubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored url is first passed through ShareLinkHandler.extractUrl,
                            // and an empty url or empty result makes the tap do nothing.
                            if (CollectionUtil.isNotEmpty(urlContent.getUrl())) {
                                String uri = ShareLinkHandler.extractUrl(urlContent.getUrl());
                                if (CollectionUtil.isNotEmpty(uri)) {
                                    Uri content_url = Uri.parse(uri);
                                    Intent intent = new Intent("android.intent.action.VIEW", content_url);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                    showStatus(viewHolder);
                }
            }
            if ("gif".equals(type)) {
                if (gifContent != null) {
                    // Clears again so only the sticker image stays in the bubble.
                    clearView(viewHolder);
                    File file = cacheFile(gifContent.getGif());
                    // decodeFile returns null for a missing or undecodable file. The decoded size
                    // is used only to set the cached image's display size.
                    Bitmap map = file != null ? BitmapFactory.decodeFile(PathConsts.CACHE_PATH + gifContent.getGif()) : null;
                    ImageView gifView = new ImageView(context);
                    RelativeLayout bubble = getBubbleView(viewHolder);
                    // A cached, decodable file is loaded locally at its pixel size; otherwise
                    // Glide loads the gif from the base URL plus the same name.
                    if (file != null && file.exists() && !file.isDirectory() && map != null) { // CACHE
                        Glide.with(MyApplication.getAppContext())
                                .load(PathConsts.CACHE_PATH+gifContent.getGif())
                                .override(map.getWidth(), map.getHeight())
                                .into(gifView);
                    } else {
                        Glide.with(MyApplication.getAppContext())
                                .load(PathConsts.getBaseUrl()+gifContent.getGif())
                                .into(gifView);
                    }

                    bubble.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bubble.addView(gifView);
                    // Dropping the background and hiding both indicators makes a sticker appear as
                    // a bare image with no chat bubble.
                    bubble.setBackground(null);
                    viewHolder.leftIndicator.setVisibility(View.GONE);
                    viewHolder.rightIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the cache file for a name only when its canonical path lies inside the cache
     * directory; it does not check that the file exists. "a.gif" yields the file, while "../a.gif"
     * resolves one level up and yields null. Appending the separator keeps a sibling folder whose
     * name merely starts with the cache folder's name from matching. A null name or an IOException
     * gives null.
     */
    private static File cacheFile(String name) {
        if (name == null) {
            return null;
        }
        try {
            String basePath = new File(PathConsts.CACHE_PATH).getCanonicalPath();
            File file = new File(PathConsts.CACHE_PATH + name);
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (filePath.startsWith(prefix)) {
                return file;
            }
        } catch (IOException e) {
            Log.e("CustomMessage", "cache path error");
        }
        return null;
    }

    @Override
    public SpannableStringBuilder getSummary() {
        // A kind of "smile" gives the summary "[smile]"; card payloads use their "kind" field the
        // same way.
        SpannableStringBuilder summary = new SpannableStringBuilder("[" + kind + "]");
        return summary;
    }

    /**
     * Custom messages are not persisted locally.
     */
    @Override
    public void save() {
        //不保存
    }
}
