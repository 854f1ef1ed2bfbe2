package cn.galvivo.net;

import android.text.TextUtils;

import cn.galvivo.bean.Advertisement;
import cn.galvivo.bean.AdvertisementImage;
import cn.galvivo.bean.Channel;
import cn.galvivo.bean.ColorUserInfo;
import cn.galvivo.bean.Commodity;
import cn.galvivo.bean.CreateOrderResponse;
import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.Honour;
import cn.galvivo.bean.Level;
import cn.galvivo.bean.NewFindBean;
import cn.galvivo.bean.OutShare;
import cn.galvivo.bean.QuanData;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.bean.TopicRankingData;
import cn.galvivo.bean.UserCourseData;
import cn.galvivo.bean.UserDynamicData;
import cn.galvivo.bean.UserTopicData;
import cn.galvivo.bean.UserVideoData;
import cn.galvivo.consts.Settings;
import cn.galvivo.consts.TargetType;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.live_trtc.bean.ReportBeanList;
import cn.galvivo.modules.main.model.bean.HelpContentItem;
import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.modules.main.model.bean.QuanGroup;
import cn.galvivo.modules.main.model.bean.QuanGroupLive;
import cn.galvivo.modules.main.model.bean.QuanPicture;
import cn.galvivo.modules.main.ui.views.MineHeaderView;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.topic.bean.ProjectInfoBean;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.topic.bean.VideoDetailRankInfo;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.ormlite.model.AdvertisementVideo;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Audio;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.HonorList;
import cn.galvivo.ormlite.model.LabelBean;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.PostForward;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.SlideUser;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.RxTransformers;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilbase.bean.UserBean;
import cn.galvivo.utilcode.util.GsonUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;

import app.util2.UserSession;

import api.ApiClient;

import json.JsonUtil;

import constants.AppConstants;

import okhttp3.ResponseBody;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is abstract and declares only static methods and no fields. Every piece of state it touches
 * lives outside it: in preferences, AppConstants.userCache, the DAOs, Settings and UserSession.
 */
public abstract class ServerHandler {

	/**
	 * Passes null as the album to fill, so the result is always a new Album. A non-null catId is
	 * stored on it; parseQuanDataList calls this with "post".
	 */
	public static Album parseAlbum(JSONObject albumJson, String catId) throws JSONException {
		Album a = fillAlbum(albumJson, catId, null);
		return a;
	}

	/**
	 * Reads the whole body as one string, logs it, and decodes it as a BaseResponse wrapper around
	 * ColorUserInfo. ResponseBody.string() consumes the body, so the body cannot be read a second
	 * time. fetchColorUserInfo runs this inside an Observable map, where each RuntimeException
	 * thrown below reaches subscribers through onError.
	 */
	public static ColorUserInfo parseColorUserInfo(okhttp3.ResponseBody responseBody) throws Exception {
		String res = responseBody.string();

		LogUtil.info("ServerHandler", "getUserInfoV3,RequestManager,getUserInfoV3,map,res = " + res);

		BaseResponse<ColorUserInfo> baseResponse = JsonUtil.fromJson(res, new TypeToken<BaseResponse<ColorUserInfo>>() {
		}.getType());
		// Three different failures throw the same message: a body that does not decode, a state
		// other than 200, and a 200 reply whose data is null. For example
		// {"state":200,"data":null} passes the first two checks and fails on the third.
		if (null == baseResponse) {
			throw new RuntimeException("服务器错误请稍后再重试");
		} else if (baseResponse.state != 200) {
			throw new RuntimeException("服务器错误请稍后再重试");
		} else if (null == baseResponse.data) {
			throw new RuntimeException("服务器错误请稍后再重试");
		} else {
			return baseResponse.data;
		}
	}

	/**
	 * Writes the fields into the album passed in, or into a new one when a is null, and returns
	 * that same object. Callers can therefore refresh an existing album in place. parseAlbum and
	 * parseAlbumFromObject both call it with a null album. A JSONException from a nested part
	 * propagates to the caller.
	 */
	public static Album fillAlbum(JSONObject albumJson, String catId, Album a) throws JSONException {
        if(a == null) {
            a = new Album();
        }

		// A null catId keeps the category the album already had. This matters when an existing
		// album is refreshed rather than created.
		if (catId != null) {
			a.setCatId(catId);
		}

		a.setIdInServer(OrmliteUtils.getInteger(albumJson, "id"));

		a.setSlideCode(OrmliteUtils.getString(albumJson, "code"));
		a.setName(OrmliteUtils.getString(albumJson, "name"));
        // Creator data comes either as a nested "user" object or as flat user_id, user_name and
        // user_icon keys. Only the nested form fills SlideUser and the icon URL, VIP, route,
        // pendant and stamp fields; the flat form leaves those untouched.
        if(albumJson.has("user")){
            // For an object value, getString returns its JSON text, and GsonUtils decodes that
            // text into SlideUser. The getJSONObject call on the next line reads the same object
            // again for the individual setters.
            a.user = GsonUtils.fromJson(albumJson.getString("user"), SlideUser.class);
			JSONObject userJson = albumJson.getJSONObject("user");
			a.setUserId(OrmliteUtils.getInteger(userJson, "id"));
			a.setUserName(OrmliteUtils.getString(userJson, "name"));
			a.setUserIcon(OrmliteUtils.getString(userJson, "icon"));
			a.setUserIconUrl(OrmliteUtils.getString(userJson, "icon_url"));
			a.setUserVip(OrmliteUtils.getInteger(userJson, "vip"));
			// The route is stored as its JSON string, and only when the user object has one.
			JSONObject routeJson = OrmliteUtils.getJSONObject(userJson, "route");
			if(routeJson != null){
				a.setUserRoute(routeJson.toString());
			}
			a.pendant_path = OrmliteUtils.getString(userJson, "pendant_path");
			a.pendant_url = OrmliteUtils.getString(userJson, "pendant_url");
			a.stamp_url = OrmliteUtils.getString(userJson, "stamp_url");
		}else {
			a.setUserId(OrmliteUtils.getInteger(albumJson, "user_id"));
			a.setUserName(OrmliteUtils.getString(albumJson, "user_name"));
			a.setUserIcon(OrmliteUtils.getString(albumJson, "user_icon"));
		}

		// Both route objects are turned into plain Maps through JsonUtil. optJSONObject gives null
		// when the key holds something other than an object.
		if (albumJson.has("video_route")) {
			Map map = JsonUtil.fromJson(albumJson.optJSONObject("video_route"), Map.class);
			a.setVideo_route(map);
		}
		if (albumJson.has("topic_route")) {
			Map map = JsonUtil.fromJson(albumJson.optJSONObject("topic_route"), Map.class);
			a.setTopic_route(map);
		}
		a.setUdid(OrmliteUtils.getString(albumJson, "udid"));
		a.setMp4Path(OrmliteUtils.getString(albumJson, "mp4_path"));
		a.setMp4Etag(OrmliteUtils.getString(albumJson, "mp4_etag"));
		a.setLogoPath(OrmliteUtils.getString(albumJson, "logo_path"));
		a.setLogoEtag(OrmliteUtils.getString(albumJson, "logo_etag"));

		a.setRenderer(OrmliteUtils.getInteger(albumJson, "renderer"));
		a.setSeq(OrmliteUtils.getString(albumJson, "seq"));
        a.setHls(OrmliteUtils.getBoolean(albumJson, "hls"));
        a.setTemplateId(OrmliteUtils.getString(albumJson, "template_id"));


        a.setPlayCount(OrmliteUtils.getInteger(albumJson, "play_count"));
        a.setLikeCount(OrmliteUtils.getInteger(albumJson, "like_count"));
        a.setFaved(OrmliteUtils.getBoolean(albumJson, "faved"));
        a.setFavCount(OrmliteUtils.getInteger(albumJson, "fav_count"));
        a.setReferenceCount(OrmliteUtils.getInteger(albumJson, "reference_count"));
        a.setCommentsCount(OrmliteUtils.getInteger(albumJson, "comments_count"));
        a.setLiked(OrmliteUtils.getBoolean(albumJson, "liked"));
        a.setShareCount(OrmliteUtils.getInteger(albumJson, "share_count"));
        a.setPublished(OrmliteUtils.getBoolean(albumJson, "published"));
        a.setPublishedAt(OrmliteUtils.getDate(albumJson, "published_at"));
        a.setReferenceId(OrmliteUtils.getInteger(albumJson, "reference_id"));
        a.setVotesCount(OrmliteUtils.getInteger(albumJson, "votes_count"));
        a.setFollowState(OrmliteUtils.getInteger(albumJson, "follow_state"));
        a.setRace(OrmliteUtils.getString(albumJson, "race"));
        a.setRecommendation(OrmliteUtils.getString(albumJson, "recommendation"));
        a.setItemId(OrmliteUtils.getInteger(albumJson, "item_id"));
        a.setExpired(OrmliteUtils.getBoolean(albumJson, "expired"));
        a.setDigested(OrmliteUtils.getBoolean(albumJson, "digested"));
        a.setMp4Width(OrmliteUtils.getInteger(albumJson, "mp4_width"));
        a.setMp4Height(OrmliteUtils.getInteger(albumJson, "mp4_height"));
        a.setMp4Url(OrmliteUtils.getString(albumJson, "mp4_url"));
        a.setLogoUrl(OrmliteUtils.getString(albumJson, "logo_url"));
        a.setMp4FileId(OrmliteUtils.getString(albumJson, "mp4_file_id"));
        a.duration = OrmliteUtils.getInteger(albumJson, "duration");
        a.setM3u8Url(OrmliteUtils.getString(albumJson, "m3u8_url"));
        a.could_set_privacy = OrmliteUtils.getInteger(albumJson, "could_set_privacy");
        a.set_privacy_text = OrmliteUtils.getString(albumJson, "set_privacy_text");
		a.is_good = OrmliteUtils.getBoolean(albumJson, "is_good");
		// project_info becomes a ProjectInfoBean; its route stays a raw JSONObject. user_list goes
		// through parseUserArray, so each listed user gets the full parseUser treatment, including
		// its privilege side effect.
		if (albumJson.has("project_info")) {
			JSONObject project_infoJson = albumJson.getJSONObject("project_info");
			ProjectInfoBean projectInfoBean = new ProjectInfoBean();
			projectInfoBean.project_name = OrmliteUtils.getString(project_infoJson, "project_name");
			projectInfoBean.region = OrmliteUtils.getString(project_infoJson, "region");
			projectInfoBean.user_count = OrmliteUtils.getInteger(project_infoJson, "user_count");
			if (project_infoJson.has("route")) {
				projectInfoBean.route = project_infoJson.getJSONObject("route");
			}
			if (project_infoJson.has("user_list")) {
				projectInfoBean.user_list = parseUserArray(project_infoJson.getJSONArray("user_list"));
			}
			a.setProjectInfo(projectInfoBean);
		}
		// wifi_auto_play is read as a number, and only 1 counts as enabled: 1 gives true, while 0
		// or 2 give false. A value that cannot be read as a number makes getInt throw
		// JSONException, which propagates to the caller.
		if (albumJson.has("wifi_auto_play")) {
			int wifiAutoPlay = albumJson.getInt("wifi_auto_play");
			a.setWifiAutoPlay(wifiAutoPlay == 1);
		}
		a.setMobileAutoPlay(OrmliteUtils.getBoolean(albumJson, "mobile_auto_play"));

        // Gift counters, sender lists, rankings and extra URLs, which albums share with videos,
        // are added last. fillSlideExtras logs its own JSONException instead of throwing it.
        fillSlideExtras(a, albumJson);
		return a;
	}

	/**
	 * Ends the session in a fixed order. First the local user row is deleted, then the login
	 * preference is cleared, then the memory cache and UserSession are cleared. Last, the IM SDK
	 * session is closed if the SDK reports a logged-in account.
	 */
	public static void logout2() {
		// Read before saveCurrentLogin(null) runs, because getCurrentUserId finds the user through
		// the current login and gives 0 once there is no login.
		Integer userId = getCurrentUserId();
		UserDao.getInstance(). delete(userId);
		saveCurrentLogin(null);
		clearUserCache();
		// The IM logout reports through a callback that only logs the outcome, so local cleanup is
		// already finished whether it succeeds or fails.
		String account = V2TIMManager.getInstance().getLoginUser();
		if(ValidationUtils.isStringNotEmpty(account)){
			V2TIMManager.getInstance().logout(new V2TIMCallback() {
				@Override
				public void onError(int code, String msg) {
					LogUtil.info("ServerHandler", "logout,,TIMManager.getInstance().logout,onError,code="+code+",msg="+msg);
				}

				@Override
				public void onSuccess() {
					LogUtil.info("ServerHandler", "logout,,TIMManager.getInstance().logout,onSuccess");
				}
			});
		}
	}

	/**
	 * Maps an audio object onto a new Audio. Unlike parseResourceAudio, it keeps the code, the
	 * logo path and etag, and the digested and faved flags, and it does not read m4a_url.
	 */
	public static Audio parseAudio(JSONObject audioJson) throws JSONException {
		Audio audio = new Audio();

		audio.setCode(OrmliteUtils.getString(audioJson, "code"));
		audio.setName(OrmliteUtils.getString(audioJson, "name"));
		audio.setM4aEtag(OrmliteUtils.getString(audioJson, "m4a_etag"));
		audio.setDuration(OrmliteUtils.getInteger(audioJson, "duration"));
		audio.setM4aPath(OrmliteUtils.getString(audioJson, "m4a_path"));
		audio.setArtist(OrmliteUtils.getString(audioJson, "artist"));
		audio.setM4aSize(OrmliteUtils.getInteger(audioJson, "m4a_size"));
		audio.setLogoPath(OrmliteUtils.getString(audioJson, "logo_path"));
		audio.setLogoEtag(OrmliteUtils.getString(audioJson, "logo_etag"));
		audio.setSeq(OrmliteUtils.getString(audioJson, "seq"));
        audio.setDigested(OrmliteUtils.getBoolean(audioJson, "digested"));
        audio.setFaved(OrmliteUtils.getBoolean(audioJson, "faved"));
		return audio;
	}

	/**
	 * Builds a new UserConfig from three optional arrays and assigns it to the user only after all
	 * three succeed, so a JSONException leaves user.userConfig as it was. Because the config is
	 * always built fresh, a JSON with none of the keys still replaces the old config with one
	 * whose lists are unset.
	 */
	public static void parseUserConfig(User user, JSONObject json) {
		try {
			User.UserConfig userConfig = new User.UserConfig();

			if (json.has("grid_items")) {
				// grid_items and list_items both decode to MineHeaderView.MineItem lists. The
				// TypeToken carries the generic list type into JsonUtil, which a plain Class could
				// not express.
				userConfig.gridItems = JsonUtil.fromJson(
						json.getJSONArray("grid_items").toString(),
						new TypeToken<ArrayList<MineHeaderView.MineItem>>() {
						}.getType());
			}
			if (json.has("banners")) {
				userConfig.banners = JsonUtil.fromJson(
						json.getJSONArray("banners").toString(),
						new TypeToken<ArrayList<DigestBanner>>() {
						}.getType());
			}
			if (json.has("list_items")) {
				userConfig.listItems = JsonUtil.fromJson(
						json.getJSONArray("list_items").toString(),
						new TypeToken<ArrayList<MineHeaderView.MineItem>>() {
						}.getType());
			}
			user.userConfig = userConfig;
		} catch (JSONException e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Converts the elements in array order. A JSONException from any element, such as a non-object
	 * entry, aborts the whole list rather than skipping that entry.
	 */
	public static List<Audio> parseAudioList(JSONArray audioArray) throws JSONException {
		List<Audio> audios = new ArrayList<Audio>();
		for (int i = 0; i < audioArray.length(); i++) {
			audios.add(parseAudio(audioArray.getJSONObject(i)));
		}
		return audios;
	}

	/**
	 * Posts the three form fields through requestPostForm, which runs handleResponseState, so a
	 * failed order has already shown the server message as a toast by the time this returns. It
	 * returns a parsed CreateOrderResponse only for state 200 with a data object. Any other state,
	 * including the synthetic 600 for a failed request, gives null.
	 */
	public static CreateOrderResponse createOrder(String way, String outTradeNo, String activationCode){
		String url = ApiUrls.CREATE_ORDER_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("way", way);
		map.put("out_trade_no", outTradeNo);
		// The activationCode argument is sent under the key goods_id.
		map.put("goods_id", activationCode);

		JSONObject resJson = requestPostForm(url, map);
		try {
			// The request helpers guarantee a non-null object. A real reply without a state key,
			// or a 200 reply without a data object, makes the getter throw; the catch logs that
			// and the method falls through to null.
			if (resJson.getInt("state") == 200) {
				JSONObject dataJson = resJson.getJSONObject("data");
				CreateOrderResponse obj = new CreateOrderResponse();
				obj.parse(dataJson);
				return obj;
			}
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return null;
	}

	/**
	 * Only obs entries whose target_type is video, album, post or user become feeds; parseTargets
	 * drops every other type. For example, an obs list holding a video entry and a live entry
	 * gives a feed list with one element, provided the video parses.
	 */
	public static Channel parseChannel(JSONObject channelJson) throws JSONException {
		Channel channel = new Channel();

		channel.setId(OrmliteUtils.getInteger(channelJson, "id"));

		channel.setName(OrmliteUtils.getString(channelJson, "name"));
		channel.setIconPath(OrmliteUtils.getString(channelJson, "icon_path"));
		channel.setIconEtag(OrmliteUtils.getString(channelJson, "icon_etag"));
		channel.setKind(OrmliteUtils.getString(channelJson, "kind"));
		// Checked here because parseTargets reads "obs" with getJSONArray, which throws when the
		// key is missing.
		if (channelJson.has("obs")) {
			List targets = new ArrayList<Object>();
			TargetType[] types = {
					TargetType.video, TargetType.album, TargetType.post, TargetType.user
			};
			parseTargets(channelJson, targets, types);
			channel.setFeeds(targets);
		}

		return channel;
	}

    /**
     * Posts the data as an encoded body with no extra headers. Unlike the form, JSON-body and GET
     * helpers, requestJson does not run handleResponseState, so failures are not toasted and a 401
     * does not log the user out. The state 200 privilege and VIP storage in parseJsonResponse
     * still applies.
     */
    public static JSONObject getJson(String url, String params) {
        return requestJson(url, params, null);
    }

    /**
     * Returns the filled comment, or null if a JSONException happens part-way. parseCommentList
     * and parseStatuse drop null comments. Replies are parsed recursively with this same method,
     * so the nesting depth follows the JSON.
     */
    public static Comment parseComment(JSONObject json) {
		Comment comment = new Comment();

        try {
            comment.setId(OrmliteUtils.getString(json, "id"));
            comment.setUnionId(OrmliteUtils.getString(json, "union_id"));
            comment.setContent(OrmliteUtils.getString(json, "content"));
            comment.setCreatedAt(OrmliteUtils.getString(json, "created_at"));
            comment.setSeq(OrmliteUtils.getLong(json, "seq"));
            comment.setLiked(OrmliteUtils.getBoolean(json, "liked"));
            comment.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
            comment.setReplyCount(OrmliteUtils.getInteger(json, "reply_count"));

			if (json.has("replies")) {
				JSONArray replies = json.getJSONArray("replies");
				List<Comment> subComments = new ArrayList<Comment>();
				// The length check only skips the loop. An empty replies array still sets an empty
				// list, which differs from a comment without a replies key, where the replies stay
				// unset.
				if (replies.length() != 0) {
					for (int i = 0; i < replies.length(); i++) {
						Comment temp = parseComment(replies.getJSONObject(i));
						if (temp != null) {
							subComments.add(temp);
						}
					}
				}
				comment.setReplies(subComments);
			}

			if (json.has("user")) {
				// Both the author and the replied-to user go through parseUser. A user object that
				// carries privilege data therefore also rewrites the stored limits of the
				// logged-in user.
				comment.setUser(parseUser(json.getJSONObject("user"), null, null));
			}

			if (json.has("reply_user")) {
				comment.setReplyUser(parseUser(json.getJSONObject("reply_user"), null, null));
			}
            return comment;
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return null;
    }

    /**
     * Logs the URL and body, posts the pre-encoded data, and parses the reply. Any exception from
     * the HTTP call or from parsing is logged. The result then falls back to {"state":600}, so
     * callers can read state without a null check.
     */
    public static JSONObject requestJson(String url, String data, Map<String, String> headers) {
        JSONObject resJson = null;
        try {
            LogUtil.debug(url);
            LogUtil.debug(data);

            String jsonStr = HttpClientHelper.getInstance().httpPostEncoded(url, data, headers);
            resJson = parseJsonResponse(jsonStr);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        // parseJsonResponse itself never returns null, so this branch covers the case where
        // httpPostEncoded throws and resJson is never assigned.
        if(resJson == null) {
            resJson = new JSONObject();
            try {
                resJson.put("state", 600);
            } catch (Exception e){
                LogUtil.error(e);
            }
        }
        return resJson;
    }

    /**
     * Parses each element with parseComment and keeps the non-null results in order. A non-object
     * element makes getJSONObject throw and aborts the list.
     */
    public static List<Comment> parseCommentList(JSONArray commentsArray, Integer super_id) throws JSONException {
        List<Comment> comments = new ArrayList<Comment>();

        for (int i = 0; i < commentsArray.length(); i++) {
            Comment comment = parseComment(commentsArray.getJSONObject(i));

            if (comment != null) {
                comments.add(comment);
            }
        }

        return comments;
    }

	/**
	 * Delegates to requestGetWithParams. That method sends the map as a POST form through
	 * requestForm, with forceCharset false and response checking on.
	 */
	public static JSONObject requestPostForm(String url, Map<String, String> params) {
		return requestGetWithParams(url, params, null);
	}

	/**
	 * The key that saveCurrentLogin writes. The user cache, the DAO lookup and the per-login
	 * preference keys in this class are all keyed on this value.
	 */
	public static String getCurrentLogin() {
		return MyPreference.INSTANCE.getAttributeString("current_login", null);
	}

	/**
	 * Sends a POST form through httpPostForm inside requestForm, with forceCharset false and
	 * checkResponse true.
	 */
	public static JSONObject requestGetWithParams(String url, Map<String, String> params, Map<String, String> headers) {
		return requestForm(url, params, headers, false, true);
	}

	/**
	 * Finds the user in three steps. No login gives null. Otherwise the in-memory cache is tried
	 * first, then UserDao.findByOpenIdOrAtk, and the database result is cached. A database miss
	 * reaches cacheUser as null, which removes the cache entry and clears UserSession. A login
	 * with no stored user therefore leaves the session empty.
	 */
	public static User getCurrentUser() {
		String login = getCurrentLogin();

		if(ValidationUtils.isStringEmpty(login)) {
			return null;
		}

		User user = getCachedUser(login);

		if(user == null) {
			user = UserDao.getInstance() .findByOpenIdOrAtk(login);

			// keepId is false because the user came straight from the DAO and already holds its
			// local row id.
			cacheUser(login, user, false);
		}

		return user;
	}

    /**
     * Posts params as a form and returns the parsed reply. When checkResponse is true,
     * handleResponseState runs before the return, so a toast or a 401 logout can happen as a side
     * effect of this call. Every failure path ends in a non-null JSONObject, with state 600 when
     * nothing was parsed.
     */
    public static JSONObject requestForm(String url, Map<String, String> params, Map<String, String> headers,
                                         boolean forceCharset, boolean checkResponse) {
        JSONObject json = null;

        try {
            String jsonStr = HttpClientHelper.getInstance().httpPostForm(url, params, headers, forceCharset);
            json = parseJsonResponse(jsonStr);

            if(checkResponse) {
                // Runs after parseJsonResponse. On state 200, privilege and VIP data have already
                // been stored at this point; on any other state, this call shows the message and
                // may log out.
                handleResponseState(json);
            }

        } catch (Exception e) {
            LogUtil.error(e);
        }

        if(json == null) {
            json = new JSONObject();
            try {
                json.put("state", 600);
            } catch (Exception e){
                LogUtil.error(e);
            }
        }

        return json;
    }

	/**
	 * 返回当前用户的线上 id, 未登录返回 0
	 */
	/** The live and KTV rooms' name for getCurrentUserId. */
	public static Integer getUserId() {
		return getCurrentUserId();
	}

	/**
	 * Returns 0 when there is no login, when no user can be resolved, or when the user has no
	 * server id. For example, a login whose stored user has idInServer 1234 returns 1234 and also
	 * writes 1234 into UserSession through setLevel.
	 */
	public static Integer getCurrentUserId() {
		String current = getCurrentLogin();
		if (ValidationUtils.isStringEmpty(current)) {
			return 0;
		}
		User currentUser = getCurrentUser();
		Integer id=0;
		if (currentUser != null) {
			id = currentUser.getIdInServer();
            // UserSession.setLevel receives the server id here, the same setter
            // syncUserToPreference uses for the id, so each call to this method refreshes that
            // session value.
            UserSession.INSTANCE.setLevel(id);
		}
		return id == null ? 0 : id;
	}

    /**
     * Sends the JSON object as the request body with no extra headers. The call goes through
     * postJsonWithHeaders to requestJsonBody with response checking on.
     */
    public static JSONObject postJsonObject(String url, JSONObject jsonParams) {
        return postJsonWithHeaders(url, jsonParams, null);
    }

	/**
	 * GETs the commodity for the given buy_vip flag and place, and decodes data into a Commodity
	 * with JsonUtil. It returns null for any state other than 200, including the synthetic 600
	 * from a failed request, and when data is missing.
	 */
	public static Commodity fetchCommodity(int buy_vip, String activability) {
		String url = ApiUrls.COMMODITY_URL;
		Map<String, String> map = new HashMap<String, String>();
		// buy_vip is sent as its decimal text; for example 1 becomes "1".
		map.put("buy_vip", buy_vip + "");
		map.put("place", activability);

		JSONObject resJson = getJsonWithParams(url, map);
		try {
			if(resJson.getInt("state") == 200) {
				JSONObject dataJson = resJson.getJSONObject("data");

				Commodity commodity = JsonUtil.fromJson(dataJson, Commodity.class);

				return commodity;
			}
		}  catch (JSONException e) {
			LogUtil.error(e);
		}

		return null;
	}

    /**
     * Uses forceCharset false and checkResponse true, the same flags the form variant uses.
     */
    public static JSONObject postJsonWithHeaders(String url, JSONObject jsonParams, Map<String, String> headers) {
        return requestJsonBody(url, jsonParams, headers, false, true);
    }

    /**
     * Returns null when a JSONException occurs, for example when "channel" or "video" holds a
     * non-object value. From channel it takes only the id and sub_type. The video goes through
     * parseVideo, which can itself return null and leave the honour's video null.
     */
    public static Honour parseHonour(JSONObject honourJson) {
		Honour honour= new Honour();

		try {
			honour.setName(OrmliteUtils.getString(honourJson, "name"));
			honour.setDate(OrmliteUtils.getString(honourJson, "date"));
			honour.setKind(OrmliteUtils.getString(honourJson, "kind"));
			honour.setLogoETag(OrmliteUtils.getString(honourJson, "logo_etag"));
			honour.setLogoPath(OrmliteUtils.getString(honourJson, "logo_path"));
			honour.setLogoUrl(OrmliteUtils.getString(honourJson, "logo_url"));
            honour.setMessage(OrmliteUtils.getString(honourJson, "message"));

			if (honourJson.has("channel")) {
				honour.setChannelId(OrmliteUtils.getInteger(honourJson.getJSONObject("channel"), "id"));
				honour.setChannelType(OrmliteUtils.getString(honourJson.getJSONObject("channel"), "sub_type"));
			}

			if (honourJson.has("video")) {
				honour.setVideo(parseVideo(honourJson.getJSONObject("video")));
			}

			return honour;
		} catch (JSONException e) {
			LogUtil.error(e);
		}

		return null;
	}

    /**
     * Logs the JSON body, posts it through httpPostJson, and parses the reply. data must not be
     * null. A null data makes data.toString() throw before anything is sent, and the catch turns
     * that into the state 600 result.
     */
    public static JSONObject requestJsonBody(String url, JSONObject data, Map<String, String> headers, boolean forceCharset, boolean checkResponse) {
        JSONObject json = null;
        try {
            LogUtil.debug(data.toString());
            String jsonStr = HttpClientHelper.getInstance().httpPostJson(url, data, headers, forceCharset);
            json = parseJsonResponse(jsonStr);
            if(checkResponse) {
                handleResponseState(json);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        if(json == null) {
            json = new JSONObject();
            try {
                json.put("state", 600);
            } catch (Exception e){
                LogUtil.error(e);
            }
        }
        return json;
    }

	/**
	 * Copies level, score and color into a new Level. It declares no exception and never returns
	 * null.
	 */
	public static Level parseLevel(JSONObject levelJson) {
		Level level = new Level();
		level.setLevel(OrmliteUtils.getInteger(levelJson, "level"));
		level.setScore(OrmliteUtils.getInteger(levelJson, "score"));
		level.setColor(OrmliteUtils.getString(levelJson, "color"));
		return level;
	}

	public static void clearCouponUnread() {
		// Unread counters are stored per login by appending the current login to a fixed prefix.
		// For a login "abc", this writes 0 under "new_coupon_count_unreadabc".
		MyPreference.INSTANCE.setAttributeInt("new_coupon_count_unread" + getCurrentLogin(), 0);
	}

	//获取用户信息
	public static Observable<ColorUserInfo> fetchColorUsers(String url, String userId, boolean with_photos, String anchor_id) {
		// The userId argument is sent as the "kind" parameter. with_photos adds "1", and anchor_id
		// is sent only when it is non-empty. The body is mapped through parseColorUserInfoV3, so a
		// reply that fails its checks reaches subscribers as an error.
		Map<String, String> map = new HashMap<>();
		map.put("kind", userId);
		if (with_photos) {
			map.put("with_photos", "1");
		}
		if (!TextUtils.isEmpty(anchor_id)) {
			map.put("anchor_id", anchor_id);
		}
		Observable<ColorUserInfo> objectObservable = ApiClient.getInstance().getOrCreateApiService().getUserInfoRaw(url, map).map(data -> parseColorUserInfoV3(data));
		// The mapped stream is composed with RxTransformers' ioToMainTransformer before it is
		// returned, so callers subscribe to the composed Observable.
		Observable<ColorUserInfo> observable = objectObservable.compose(RxTransformers.INSTANCE.ioToMainTransformer());
		return observable;
	}


	public static void clearVisitorUnread() {
		MyPreference.INSTANCE.setAttributeInt("new_visitor_count_unread" + getCurrentLogin(), 0);
	}

    /**
     * Builds a new Material from the JSON plus three values the caller supplies and the JSON does
     * not hold: materialType, whoId and eventId. parseStatuse passes 9 as the type and null for
     * the other two.
     */
    public static Material parseMaterial(JSONObject materialJson, Integer materialType, Integer whoId, Integer eventId) throws JSONException {
        Material material = new Material();
        material.setIdInServer(OrmliteUtils.getInteger(materialJson, "id"));
        material.setMaterialCode(OrmliteUtils.getString(materialJson, "code"));
        material.setName(OrmliteUtils.getString(materialJson, "name"));

        material.setMaterialType(materialType);

        material.setWhoId(whoId);
        material.setEventId(eventId);

        material.setLogoEtag(OrmliteUtils.getString(materialJson, "logo_etag"));
        material.setLogoPath(OrmliteUtils.getString(materialJson, "logo_path"));

        material.setConfigEtag(OrmliteUtils.getString(materialJson, "config_etag"));
        material.setConfigPath(OrmliteUtils.getString(materialJson, "config_path"));

        material.setRenderer(OrmliteUtils.getInteger(materialJson, "renderer"));

        material.setPublished(OrmliteUtils.getBoolean(materialJson, "published"));
        material.setPublishedAt(OrmliteUtils.getDate(materialJson, "published_at"));

        material.setSharedAt(OrmliteUtils.getDate(materialJson, "shared_at"));

        material.setUdid(OrmliteUtils.getString(materialJson, "udid"));
        material.setVipTemplate(OrmliteUtils.getBoolean(materialJson, "vip_template"));
        // Creator fields come from a nested user object when present, and otherwise from flat
        // user_* keys, the same rule fillAlbum uses.
        if(materialJson.has("user")) {
            JSONObject userJson = materialJson.getJSONObject("user");

            material.setUserId(OrmliteUtils.getInteger(userJson, "id"));
            material.setUserName(OrmliteUtils.getString(userJson, "name"));
            material.setUserIcon(OrmliteUtils.getString(userJson, "icon"));
        } else {
            material.setUserId(OrmliteUtils.getInteger(materialJson, "user_id"));
            material.setUserName(OrmliteUtils.getString(materialJson, "user_name"));
            material.setUserIcon(OrmliteUtils.getString(materialJson, "user_icon"));
        }
        material.setTags(OrmliteUtils.getList(materialJson, "tags"));

        material.setReleasedAt(OrmliteUtils.getDate(materialJson, "released_at"));

        material.setSeq(OrmliteUtils.getString(materialJson, "seq"));

        material.setPlayCount(OrmliteUtils.getInteger(materialJson, "play_count"));
        material.setLikeCount(OrmliteUtils.getInteger(materialJson, "like_count"));

        material.setCreatedAt(OrmliteUtils.getDate(materialJson, "created_at"));
        // faved and the tag, mp4, hd_mp4 and logo URL fields use org.json's opt methods, so a
        // missing key gives false or an empty string.
        material.faved = materialJson.optBoolean("faved");
        material.setAuditState(OrmliteUtils.getInteger(materialJson, "audit"));

        material.setPhotoMax(OrmliteUtils.getInteger(materialJson, "photo_max"));
        material.setPhotoMin(OrmliteUtils.getInteger(materialJson, "photo_min"));
        material.setTotalLength(OrmliteUtils.getInteger(materialJson, "total_length"));
        material.setSingleLength(OrmliteUtils.getInteger(materialJson, "single_length"));
        material.setSpeed(OrmliteUtils.getString(materialJson, "speed"));
        material.setFrameType(OrmliteUtils.getInteger(materialJson, "frame_type"));
        material.setDownloadCount(OrmliteUtils.getInteger(materialJson, "download_count"));

        material.setDuration(OrmliteUtils.getFloat(materialJson, "duration"));
        material.setInfo(OrmliteUtils.getString(materialJson, "info"));
        material.setStatuseId(OrmliteUtils.getInteger(materialJson, "status_id"));
		material.tag_url = materialJson.optString("tag_url");
		material.mp4_path = materialJson.optString("mp4_path");
		material.mp4_url = materialJson.optString("mp4_url");
		material.mp4_etag = materialJson.optString("mp4_etag");

		material.hd_mp4_path = materialJson.optString("hd_mp4_path");
		material.hd_mp4_url = materialJson.optString("hd_mp4_url");
		material.hd_mp4_etag = materialJson.optString("hd_mp4_etag");

		material.logo_url = materialJson.optString("logo_url");

        return material;
    }

	/**
	 * Keeps AppConstants.userCache and UserSession in step. A non-null user is stored and synced;
	 * a null user is removed and the session is cleared. An empty login does nothing at all, not
	 * even clear the session. With keepId set, the local row id of the user stored for this login
	 * is copied onto the given object.
	 */
	public static void cacheUser(String login, User user, boolean keepId) {
		if(ValidationUtils.isStringEmpty(login)) {
			return;
		}

		// The shared map is created lazily here and in getCachedUser, so neither method depends on
		// the other having run first.
		if (AppConstants.userCache == null) {
			AppConstants.userCache = new HashMap<String, User>();
		}

		if (user != null) {
			AppConstants.userCache.put(login, user);
			syncUserToPreference(user);
		} else {
			AppConstants.userCache.remove(login);
			syncUserToPreference(null);
		}

        // Runs after the cache update. Because the map holds this same object reference, the
        // copied local id also shows up in the cached entry.
        if(user != null && keepId) {
            User currentSaved = UserDao.getInstance() .findByOpenIdOrAtk(login);

            if(currentSaved != null && currentSaved.getId() != null) {
                user.setId(currentSaved.getId());
            }
        }
	}

	/**
	 * Parses every element with the same materialType, whoId and eventId. A JSONException from any
	 * element propagates and aborts the list.
	 */
	public static List<Material> parseMaterialList(JSONArray materialsArray, Integer materialType, Integer whoId, Integer eventId) throws JSONException {
        List<Material> materials = new ArrayList<Material>();

        for (int i = 0; i < materialsArray.length(); i++) {
            Material material = parseMaterial(materialsArray.getJSONObject(i), materialType, whoId, eventId);

            if (material != null) {
                materials.add(material);
            }
        }

        return materials;
    }

    /**
     * Stores the login and copies it into UserSession's cached device id. null clears the stored
     * login and sets the device id to an empty string.
     */
    public static void saveCurrentLogin(String login) {
        MyPreference.INSTANCE.setAttributeString("current_login", login);
        UserSession.INSTANCE.setCachedDeviceId(login == null ? "" : login);
    }

	public static int getCouponUnreadCount() {
		// Defaults to 0 when nothing has been stored for the current login.
		return MyPreference.INSTANCE.getAttributeInt("new_coupon_count_unread" + getCurrentLogin(), 0);
	}

	public static void setPlayUnreadCount(int count) {
		// Overwrites the per-login play counter; getPlayUnreadCount reads it back with default 0.
		MyPreference.INSTANCE.setAttributeInt("new_play_count_unread" + getCurrentLogin(), count);
	}

	public static int getPlayUnreadCount() {
		return MyPreference.INSTANCE.getAttributeInt("new_play_count_unread" + getCurrentLogin(), 0);
	}

	public static void setSignupUnreadCount(int count) {
		// Per-login signup counter, read by getSignupUnreadCount with default 0.
		MyPreference.INSTANCE.setAttributeInt("new_signup_count_unread" + getCurrentLogin(), count);
	}

	public static int getVisitorUnreadCount() {
		return MyPreference.INSTANCE.getAttributeInt("new_visitor_count_unread" + getCurrentLogin(), 0);
	}

    public static void setWorkDraftNotice(int notice) {
        // Stored per login like the unread counters; getWorkDraftNotice reads it back with default
        // 0.
        MyPreference.INSTANCE.setAttributeInt("work_draft_grid_item_notice" + getCurrentLogin(), notice);
    }

	/**
	 * Builds a ResourceAudio. catId is forced to an empty string and type to 2. The m4a fields
	 * fill the generic etag, path, size and url fields, artist fills singer, and duration fills
	 * length. start is read as a float offset.
	 */
	public static ResourceAudio parseResourceAudio(JSONObject audioJson) {
		ResourceAudio audio = new ResourceAudio();

		audio.setCatId("");
		audio.setName(OrmliteUtils.getString(audioJson, "name"));
		audio.setEtag(OrmliteUtils.getString(audioJson, "m4a_etag"));
		audio.setLength(OrmliteUtils.getInteger(audioJson, "duration"));
		audio.setPath(OrmliteUtils.getString(audioJson, "m4a_path"));
		audio.setSinger(OrmliteUtils.getString(audioJson, "artist"));
		audio.setSize(OrmliteUtils.getInteger(audioJson, "m4a_size"));
		audio.setStart(OrmliteUtils.getFloat(audioJson, "start"));
		audio.setType(2);
		audio.setSeq(OrmliteUtils.getString(audioJson, "seq"));
		audio.with_lyrics = OrmliteUtils.getBoolean(audioJson, "with_lyrics");
		audio.url = OrmliteUtils.getString(audioJson, "m4a_url");

		return audio;
	}

	/**
	 * The JSON key "info" fills the content field. Returns null on JSONException, which a
	 * non-object "user" value can cause.
	 */
	public static OutShare parseOutShare(JSONObject outShareJson) {
		OutShare outShare = new OutShare();

		try {
			outShare.setId(OrmliteUtils.getInteger(outShareJson, "id"));
			outShare.setTitle(OrmliteUtils.getString(outShareJson, "title"));
			outShare.setContent(OrmliteUtils.getString(outShareJson, "info"));
			outShare.setUrl(OrmliteUtils.getString(outShareJson, "url"));
			outShare.setIcon(OrmliteUtils.getString(outShareJson, "icon"));

			if (outShareJson.has("user")) {
				outShare.setUser(parseUser(outShareJson.getJSONObject("user"), null, null));
			}

			return outShare;
		} catch (JSONException e) {
			LogUtil.error(e);
		}

		return null;
	}

	/**
	 * Maps id, code, the logo and photo paths and etags, the creation date and seq onto a new
	 * Photo. It declares no exception and never returns null.
	 */
	public static Photo parsePhoto(JSONObject photoJson) {
		Photo photo = new Photo();

		photo.setIdInServer(OrmliteUtils.getInteger(photoJson, "id"));
		photo.setCode(OrmliteUtils.getString(photoJson, "code"));
		photo.setLogoPath(OrmliteUtils.getString(photoJson, "logo_path"));
		photo.setLogoEtag(OrmliteUtils.getString(photoJson, "logo_etag"));
		photo.setPhotoPath(OrmliteUtils.getString(photoJson, "photo_path"));
		photo.setPhotoEtag(OrmliteUtils.getString(photoJson, "photo_etag"));
        photo.setCreatedAt(OrmliteUtils.getDate(photoJson, "created_at"));
		photo.setSeq(OrmliteUtils.getString(photoJson, "seq"));

		return photo;
	}

	public static List<Photo> parsePhotoList(JSONArray photosJson) throws JSONException {
		List<Photo> photos = new ArrayList<Photo>();

		for (int i = 0; i < photosJson.length(); i++) {
			photos.add(parsePhoto(photosJson.getJSONObject(i)));
		}

		return photos;
	}

	/**
	 * Returns null on any JSONException from the nested parts. parsePostBarList skips that null,
	 * and parseTarget passes it on to its caller. Several keys fill fields with different names:
	 * listitem_etag fills itemLogoETag, admin_approve fills adminAgree, accessible_by_all fills
	 * everyoneScan, point fills postPoints, and collection_visibility fills visibleLimit.
	 */
	public static PostBar parsePostBar(JSONObject postBarJson) {
        PostBar postBar = new PostBar();

        try {
            postBar.setIdInServer(OrmliteUtils.getInteger(postBarJson, "id"));
            postBar.setName(OrmliteUtils.getString(postBarJson, "name"));
            postBar.setInfo(OrmliteUtils.getString(postBarJson, "info"));
            postBar.itemLogoETag = OrmliteUtils.getString(postBarJson, "listitem_etag");
            postBar.setLogoPath(OrmliteUtils.getString(postBarJson, "logo_path"));
            postBar.setLogoEtag(OrmliteUtils.getString(postBarJson, "logo_etag"));
            postBar.setIconPath(OrmliteUtils.getString(postBarJson, "icon_path"));
            postBar.setIconEtag(OrmliteUtils.getString(postBarJson, "icon_etag"));

            postBar.setItemLogo(OrmliteUtils.getString(postBarJson, "listitem_logo"));

            postBar.setCreatedAt(OrmliteUtils.getDate(postBarJson, "created_at"));
            postBar.setFollowersCount(OrmliteUtils.getInteger(postBarJson, "followers_count"));
            postBar.setVideosCount(OrmliteUtils.getInteger(postBarJson, "videos_count"));
            postBar.setScenesCount(OrmliteUtils.getInteger(postBarJson, "scenes_count"));
            postBar.setPhotosCount(OrmliteUtils.getInteger(postBarJson, "photos_count"));

            postBar.setFollowed(OrmliteUtils.getBoolean(postBarJson, "followed"));
            postBar.setChannelId(OrmliteUtils.getInteger(postBarJson, "channel_id"));

            postBar.setRank(OrmliteUtils.getString(postBarJson, "rank"));
            postBar.setFriendOnly(OrmliteUtils.getBoolean(postBarJson, "friend_only"));
            postBar.setKind(OrmliteUtils.getString(postBarJson, "kind"));
            postBar.setRecommendation(OrmliteUtils.getString(postBarJson, "recommendation"));
            postBar.setSeq(OrmliteUtils.getString(postBarJson, "seq"));

            postBar.setAdminAgree(OrmliteUtils.getBoolean(postBarJson, "admin_approve"));
            postBar.setEveryoneScan(OrmliteUtils.getBoolean(postBarJson, "accessible_by_all"));
            postBar.setPostPoints(OrmliteUtils.getInteger(postBarJson, "point"));
            postBar.setRecommendationKind(OrmliteUtils.getString(postBarJson, "recommendation_kind"));

            postBar.setWorksCount(OrmliteUtils.getInteger(postBarJson, "works_count"));
            postBar.setSubscribeCount(OrmliteUtils.getInteger(postBarJson, "subscribe_count"));
            postBar.setNewsCount(OrmliteUtils.getInteger(postBarJson, "news_count"));
            postBar.setVisibleLimit(OrmliteUtils.getString(postBarJson, "collection_visibility"));

            postBar.setH5(OrmliteUtils.getBoolean(postBarJson,"h5"));

            postBar.icon_url = OrmliteUtils.getString(postBarJson, "icon_url");
            postBar.logo_url = OrmliteUtils.getString(postBarJson, "logo_url");
			postBar.setMark_url(OrmliteUtils.getString(postBarJson, "mark_url"));

            postBar.setNewAppliesCount(OrmliteUtils.getInteger(postBarJson,"new_applies_count"));

            //解析Creator
            if(postBarJson.has("user")) {
                // Only the nested creator form is read here. Without a user object, the creator
                // fields stay unset; there is no flat-key fallback as in fillAlbum.
                JSONObject userJson = postBarJson.getJSONObject("user");

                postBar.setUserId(OrmliteUtils.getInteger(userJson, "id"));
                postBar.setUserName(OrmliteUtils.getString(userJson, "name"));
                postBar.setUserIcon(OrmliteUtils.getString(userJson, "icon"));

                postBar.setUserFollowState(OrmliteUtils.getInteger(userJson, "follow_state"));
                postBar.setUserVip(OrmliteUtils.getInteger(userJson, "vip"));
            }

            // 规则
            if(postBarJson.has("rules")) {
                // rules is read through getString and parsed again. This works whether the server
                // sends a real array or the array as a JSON string. A parse error here is
                // swallowed: the rules stay unset and the rest of the post bar still returns.
                try {
                    List<String> rules = new ArrayList<String>();
                    JSONArray array = new JSONArray(postBarJson.getString("rules"));

                    for(int i = 0; i < array.length(); i++) {
                        rules.add(array.getString(i));
                    }

                    postBar.setRules(rules);
                } catch(JSONException e) {

                }
            }

            if(postBarJson.has("is_first")) {
                postBar.setFirst(OrmliteUtils.getBoolean(postBarJson, "is_first"));
            }

            // Each video_logos entry becomes a Photo through parsePhoto, in array order.
            if(postBarJson.has("video_logos")) {
                List<Photo> photos = new ArrayList<Photo>();
                JSONArray logosArray = postBarJson.getJSONArray("video_logos");

                for(int i= 0; i < logosArray.length(); i++) {
                    photos.add(parsePhoto(logosArray.getJSONObject(i)));
                }

                postBar.setPhotos(photos);
            }

            if(postBarJson.has("contribution")) {
                // Contribution users go through parseUserArray, which means the full parseUser
                // with its privilege and Settings side effects.
                postBar.setContributeUsers(parseUserArray(postBarJson.getJSONArray("contribution")));
            }

            return postBar;
        } catch (JSONException e) {
            LogUtil.error(e);
        }

        return null;
    }

	/**
	 * replies_count fills the reply count, and route is kept as a raw JSONObject. Returns null on
	 * JSONException, for example from a non-object user.
	 */
	public static PostForward parsePostForward(JSONObject json) {
		PostForward postBar = new PostForward();

		try {
			postBar.setId(OrmliteUtils.getInteger(json, "id"));
			postBar.setIconUrl(OrmliteUtils.getString(json, "icon_url"));
			postBar.setText(OrmliteUtils.getString(json, "text"));
			postBar.setReplyCount(OrmliteUtils.getInteger(json, "replies_count"));
			postBar.setUrl(OrmliteUtils.getString(json, "url"));

			if (json.has("route")) {
				postBar.route = json.getJSONObject("route");
			}

			//解析Creator
			if (json.has("user")) {
				postBar.setUser(parseUser(json.getJSONObject("user"), null, null));
			}

			return postBar;
		} catch (JSONException e) {
			LogUtil.error(e);
		}

		return null;
	}

	/**
	 * Builds one QuanData per item and picks the target parser by feed_type, not target_type.
	 * Items with an unknown feed_type, or whose video fails to parse, are skipped entirely, so the
	 * result can be shorter than the input. For example, feed types video, poll and album give two
	 * entries, provided the video parses.
	 */
	public static List<QuanData> parseQuanDataList(JSONArray items) throws JSONException {
		List<QuanData> quanDataList = new ArrayList<QuanData>();

		for(int i = 0; i < items.length(); i++) {
			JSONObject json = items.getJSONObject(i);
			
			QuanData quanData = new QuanData();
			Integer itemId = OrmliteUtils.getInteger(json, "item_id");
			quanData.setId(itemId);
			quanData.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
			quanData.share_count = OrmliteUtils.getInteger(json, "share_count");
			// The server's bean_count and bean_sender feed the food_coupon fields, and
			// sended_coupon feeds sent_coupon.
			quanData.food_coupon_count = OrmliteUtils.getInteger(json, "bean_count");
			quanData.diamond_count = OrmliteUtils.getInteger(json, "diamond_count");
			quanData.food_coupon_history = OrmliteUtils.getString(json, "food_coupon_history");
			if(json.has("bean_sender")) {
				quanData.food_coupon_sender = parseUserList(json.getJSONArray("bean_sender"));
			}
			quanData.sent_coupon = OrmliteUtils.getBoolean(json, "sended_coupon");
			
			quanData.setCommentCount(OrmliteUtils.getInteger(json, "comment_count"));
			quanData.setLiked(OrmliteUtils.getBoolean(json, "liked"));
			quanData.setInfo(OrmliteUtils.getString(json, "info"));
			quanData.setTime(OrmliteUtils.getDate(json, "time"));
			quanData.setOption(OrmliteUtils.getString(json, "option"));
			quanData.setVideo_route(json.optJSONObject("video_route"));

            JSONArray likersJson = json.optJSONArray("likers");
            if (likersJson != null) {
                quanData.setLikers(parseUserArray(likersJson));
            }
            JSONArray commentsJson = json.optJSONArray("comments");
            if (commentsJson != null) {
                // The item id is passed to parseCommentList as super_id.
                quanData.setComments(parseCommentList(commentsJson, itemId));
            }
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
				quanData.setUser(parseUser(userJson, null, null));
			}

			String targetType = OrmliteUtils.getString(json, "feed_type");
			quanData.setTargetType(targetType);
			// targetJson stays null when the item has no feed key, and it is handed to the chosen
			// parser as it is.
			JSONObject targetJson = null;
			if(json.has("feed")) {
				targetJson = json.getJSONObject("feed");
			}

			// video, short and new_album all use parseVideo and slide type 1. album uses
			// parseAlbum with category "post" and slide type 18.
			if ("video".equals(targetType) || "short".equals(targetType) || "new_album".equals(targetType)) {
				Slide slide = parseVideo(targetJson);
                if (slide == null) {
                    continue;
                }
                slide.setSlideType(1);
				quanData.setTarget(slide);
			} else if ("album".equals(targetType)) {
				Slide slide = parseAlbum(targetJson, "post");
                slide.setSlideType(18);
				quanData.setTarget(slide);
			} else if ("status".equals(targetType)) {
				quanData.setTarget(parseStatuse(targetJson));
			} else if ("web".equals(targetType)) {
				quanData.setTarget(parseOutShare(targetJson));
			} else if ("ad_image".equals(targetType)) {
				quanData.setTarget(parseAdvertisementImage(targetJson));
			} else if ("ad_video".equals(targetType)) {
				quanData.setTarget(parseAdvertisementVideo(targetJson));
            } else if ("live".equals(targetType)) {
                Live live = new Live();
                live.parse(targetJson);
                quanData.setTarget(live);
			} else {
				continue;
			}
			quanDataList.add(quanData);
		}
		return quanDataList;
	}

	/**
	 * A non-null kind overrides the type of each bar. Null bars from parsePostBar are skipped.
	 */
	public static List<PostBar> parsePostBarList(JSONArray postBarsArray, String kind) throws JSONException {
        List<PostBar> postBars = new ArrayList<PostBar>();

        for(int i = 0; i < postBarsArray.length(); i++) {
            PostBar postBar = parsePostBar(postBarsArray.getJSONObject(i));

            if(postBar != null) {
                if(kind != null) {
                    postBar.setType(kind);
                }

                postBars.add(postBar);
            }
        }

        return postBars;
    }

	/**
	 * kind is always sent; ob_id and user_id are sent only when non-empty. The body is decoded
	 * inline with the same three checks as parseColorUserInfo, so any failure reaches subscribers
	 * as an error with a single fixed message.
	 */
	public static Observable<ReportBeanList> fetchReportOptions(String kind, String obId, String user_id) {
		Map<String, String> map = new HashMap<>();
		map.put("kind", kind);
		if (!TextUtils.isEmpty(obId)) {
			map.put("ob_id", obId);
		}
		if (!TextUtils.isEmpty(user_id)) {
			map.put("user_id", user_id);
		}
		Observable<ReportBeanList> objectObservable = ApiClient.getInstance().getOrCreateApiService().getReportOptionsRaw(new HashMap<String, String>(map)).map(new Function<ResponseBody, ReportBeanList>() {
			@Override
			public ReportBeanList apply(ResponseBody responseBody) throws Exception {

				String res = responseBody.string();

				LogUtil.info("ServerHandler", "getReportOptionList,RequestManager,getReportOptionList,res = " + res);

				BaseResponse<ReportBeanList> baseResponse = JsonUtil.fromJson(res, new TypeToken<BaseResponse<ReportBeanList>>() {}.getType());
				if (null == baseResponse) {
					throw new RuntimeException("服务器错误请稍后再重试");
				} else if (baseResponse.state != 200) {
					throw new RuntimeException("服务器错误请稍后再重试");
				} else if (null == baseResponse.data) {
					throw new RuntimeException("服务器错误请稍后再重试");
				} else {
					ReportBeanList reportBeanList = baseResponse.data;
					return reportBeanList;
				}
			}
		});
		Observable<ReportBeanList> observable = objectObservable.compose(RxTransformers.INSTANCE.ioToMainTransformer());
		return observable;
	}


	/**
	 * Returns null when target_type is missing or empty. Otherwise it reuses the given target, or
	 * creates a FindContentBean for content_type "content" and a FindVideoBean for anything else.
	 * It then copies liked as 1 or 0, plus like_count. For example, liked true and like_count 5
	 * give liked 1 and liked_count 5.
	 */
	public static NewFindBean parseNewFind(JSONObject json, NewFindBean target, String content_type, TargetType[] types) throws JSONException {
		NewFindBean findBean = null;
		String target_type = json.optString("target_type", "");
		if (ValidationUtils.isStringEmpty(target_type)) {
			return findBean;
		}

		if (target == null) {
				if ("content".equals(content_type)) {
					findBean = new FindContentBean();
				}else {
					findBean = new FindVideoBean();
				}
		} else {
			findBean = target;
		}

		// A supplied target that is neither of the two subclasses is returned unchanged.
		if (findBean instanceof FindContentBean) {
			boolean liked = OrmliteUtils.getBoolean(json, "liked");
			((FindContentBean) findBean).getContentData().liked = liked ? 1 : 0;
			((FindContentBean) findBean).getContentData().liked_count = OrmliteUtils.getInteger(json, "like_count");
		}else if(findBean instanceof FindVideoBean) {
			boolean liked = OrmliteUtils.getBoolean(json, "liked");
			((FindVideoBean) findBean).getVideoData().liked = liked ? 1 : 0;
			((FindVideoBean) findBean).getVideoData().liked_count = OrmliteUtils.getInteger(json, "like_count");
		}

		return findBean;
	}

	public static int getSignupUnreadCount() {
		return MyPreference.INSTANCE.getAttributeInt("new_signup_count_unread" + getCurrentLogin(), 0);
	}

    /**
     * Appends to the caller's list rather than replacing it. For each obs element, the first entry
     * in types whose toString equals the element's target_type selects parseTarget. Elements with
     * no match, or whose target parses to null, are skipped. A missing obs key throws
     * JSONException, because getJSONArray is used.
     */
    public static void parseTargets(JSONObject json, List targets, TargetType[] types) throws JSONException {
        if (json == null) {
            return;
        }
        JSONArray array = json.getJSONArray("obs");

        if (array == null || array.length() == 0) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject involvedJson = array.getJSONObject(i);
            String target_type = involvedJson.optString("target_type", "");

            for (TargetType targetType : types) {
                if (target_type != null && target_type.length() > 0 && target_type.equals(targetType.toString())) {
                    // getJSONObject("target") throws when a matched element has no target object.
                    // That exception leaves the method, so the remaining elements are not
                    // processed.
                    Object target = parseTarget(targetType, involvedJson.getJSONObject("target"));

                    if (target != null) {
                        targets.add(target);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Looks for a "video" key and then an "album" key; when both exist, the album replaces the
     * video. seq comes from the outer object, not the inner one. On a JSONException it returns
     * whatever slide was built so far, which can be null.
     */
    public static Slide parseSlideTarget(JSONObject obJson) {
        Slide slide = null;
        try {
            if (obJson.has("video")) {
                slide = parseVideo(obJson.getJSONObject("video"));
                if (slide != null) {
                    slide.setSeq(OrmliteUtils.getString(obJson, "seq"));
                }
            }
            if (obJson.has("album")) {
                JSONObject albumJson = obJson.getJSONObject("album");
                slide = parseAlbumFromObject(albumJson);
                slide.setSeq(OrmliteUtils.getString(obJson, "seq"));
            }
            return slide;
        } catch (JSONException e) {
            LogUtil.error(e);
            return slide;
        }
    }

    /**
     * Returns null without touching the target when target_type is empty. Otherwise it fills the
     * given or a new QuanData and parses the inner target with the first type in types whose name
     * matches. If no type matches, the target is set to null, which clears any previous target.
     */
    public static QuanData parseQuanData(JSONObject json, QuanData target, TargetType[] types) throws JSONException {
		String target_type = json.optString("target_type", "");
		if (ValidationUtils.isStringEmpty(target_type)) {
			return null;
		}
		if (target == null) {
			target = new QuanData();
		}

        target.setTargetType(target_type);
        target.setId(OrmliteUtils.getInteger(json, "quan_id"));
        target.setCommentCount(OrmliteUtils.getInteger(json, "comments_count"));
        target.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
        target.setLiked(OrmliteUtils.getBoolean(json, "liked"));
        target.setSeq(OrmliteUtils.getString(json, "seq"));
        target.setTime(OrmliteUtils.getDate(json, "time"));
        target.setOption(OrmliteUtils.getString(json, "option"));
        target.setInfo(OrmliteUtils.getString(json, "info"));
        target.dm_item_id = OrmliteUtils.getString(json, "dm_item_id");
        target.share_count = OrmliteUtils.getInteger(json, "share_count");

        target.food_coupon_count = OrmliteUtils.getInteger(json, "bean_count");
        target.diamond_count = OrmliteUtils.getInteger(json, "diamond_count");
        target.food_coupon_history = OrmliteUtils.getString(json, "food_coupon_history");
        target.topic = OrmliteUtils.getString(json, "topic");
        target.mTopic_route = json.optJSONObject("topic_route");
        if(json.has("bean_sender")) {
            target.food_coupon_sender = parseUserList(json.getJSONArray("bean_sender"));
        }
        target.sent_coupon = OrmliteUtils.getBoolean(json, "sent_bean");

		if (json.has("user")) {
			target.setUser(parseUser(json.getJSONObject("user"), null, null));
		}
		if (json.has("likeby")) {
			target.setLikers(parseUserArray(json.getJSONArray("likeby")));
		}
		if (json.has("comments")) {
			// Comments here are parsed with super_id 0.
			target.setComments(parseCommentList(json.getJSONArray("comments"), 0));
		}
		Object parsedTarget = null;
		for(TargetType tt : types){
			if (target_type != null && target_type.length() > 0 && target_type.equals(tt.toString())) {
				parsedTarget = parseTarget(tt, json.getJSONObject("target"));
				break;
			}
		}
		target.setTarget(parsedTarget);
		return target;
	}

	/**
	 * Adds gift counters, sender and producer lists, ranking JSON and extra URLs that albums and
	 * videos share. bean_rankings and create_rank_route are kept as JSON strings, and only when
	 * they are objects. A JSONException is logged and stops at the failing field: earlier fields
	 * are already set and later ones stay unset.
	 */
	public static void fillSlideExtras(Slide slide, JSONObject albumJson){
        try{
            slide.bean_count = OrmliteUtils.getInteger(albumJson, "bean_count");
            slide.bean_sender_count = OrmliteUtils.getInteger(albumJson, "bean_sender_count");
            slide.diamond_count = OrmliteUtils.getInteger(albumJson, "diamond_count");
            if(albumJson.has("bean_sender")) {
                slide.bean_sender = parseUserList(albumJson.getJSONArray("bean_sender"));
            }
			if (albumJson.has("material_producer")) {
				slide.material_producer = parseUserList(albumJson.getJSONArray("material_producer"));
			}
			JSONObject bean_rankings = albumJson.optJSONObject("bean_rankings");
			if (bean_rankings!=null) {
				slide.bean_rankings = bean_rankings.toString();
			}
			JSONObject create_rank_route = albumJson.optJSONObject("create_rank_route");
			if (create_rank_route!=null) {
				slide.create_rank_route = create_rank_route.toString();
			}
			slide.sent_bean = OrmliteUtils.getBoolean(albumJson, "sent_bean");

            slide.hot_url = OrmliteUtils.getString(albumJson, "hot_url");
            slide.photo_zip_url = OrmliteUtils.getString(albumJson, "photo_zip_url");

        }catch (JSONException e){
            LogUtil.error(e);
        }
    }

    /**
     * Appends one QuanDataV5 for each obs element with a non-empty target_type. A missing obs key
     * throws from getJSONArray.
     */
    public static void parseQuanDataV5List(JSONObject json, List<QuanDataV5> resultArr) throws JSONException {
		if (json == null) {
			return;
		}
		JSONArray array = json.getJSONArray("obs");
		if (array == null) {
			return;
		}
        for (int i = 0; i < array.length(); i++) {
            QuanDataV5 target = parseQuanDataV5(array.getJSONObject(i), null, new TargetType[]{
                    TargetType.video,
                    TargetType.album,
                    TargetType.new_album,
                    TargetType.post,
                    TargetType.photos,
                    TargetType.web,
                    TargetType.live,
                    TargetType.shoot,
                    TargetType.post_bar,
                    TargetType.post_bar_v2,
                    TargetType.group,
                    TargetType.group_live,
                    TargetType.picture,
                    TargetType.content,
            });
            if (target != null) {
                resultArr.add(target);
            }
        }
    }

	/**
	 * Returns null on any JSONException, for example when photos is not an array. Scenes become
	 * materials of type 9 and each video gets slide type 19. Comments go through parseComment
	 * directly, with null comments skipped.
	 */
	public static Statuse parseStatuse(JSONObject statuseJson) {
		Statuse statuse = new Statuse();
		try {
			statuse.setIdInServer(OrmliteUtils.getInteger(statuseJson, "id"));
			statuse.setInfo(OrmliteUtils.getString(statuseJson, "info"));

			statuse.setReleasedAt(OrmliteUtils.getDate(statuseJson, "released_at"));

			if (statuseJson.has("user")) {
				JSONObject userJson = statuseJson.getJSONObject("user");
				statuse.setUserId(OrmliteUtils.getInteger(userJson, "id"));
				statuse.setUserName(OrmliteUtils.getString(userJson, "name"));
				statuse.setUserIcon(OrmliteUtils.getString(userJson, "icon"));
                statuse.setUserGender(OrmliteUtils.getString(userJson, "gender"));
                statuse.setFollowState(OrmliteUtils.getInteger(userJson, "follow_state"));
			}

			if (statuseJson.has("photos")) {
				statuse.setPhotos(parsePhotoList(statuseJson.getJSONArray("photos")));
			}

			if (statuseJson.has("scenes")) {
				statuse.setMaterials(parseMaterialList(statuseJson.getJSONArray("scenes"), 9, null, null));
			}

			if (statuseJson.has("audios")) {
				statuse.setAudios(parseAudioList(statuseJson.getJSONArray("audios")));
			}

			if (statuseJson.has("videos")) {
				List<Video> videos = parseVideoList(statuseJson.getJSONArray("videos"));

				for (Video video : videos) {
					video.setSlideType(19);
				}

				statuse.setVideos(videos);
			}

			statuse.setSeq(OrmliteUtils.getString(statuseJson, "seq"));
			statuse.setLiked(OrmliteUtils.getBoolean(statuseJson, "liked"));
			statuse.setLikeCount(OrmliteUtils.getInteger(statuseJson, "like_count"));
			statuse.setItemId(OrmliteUtils.getInteger(statuseJson, "item_id"));
            
            if(statuseJson.has("likers")) {
                statuse.setLikers(parseUserArray(statuseJson.getJSONArray("likers")));
            }
            if(statuseJson.has("comments")) {
                JSONArray commentsJson = statuseJson.getJSONArray("comments");
                List<Comment> comments = new ArrayList<Comment>();
                for(int i = 0; i < commentsJson.length(); i++) {
                    Comment comment = parseComment(commentsJson.getJSONObject(i));

                    if(comment != null) {
                        comments.add(comment);
                    }
                }
                statuse.setComments(comments);
            }
			return statuse;
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return null;
	}

    /**
     * Returns null for an empty target_type. Otherwise it copies the item-level fields into the
     * given or a new QuanDataV5. The user, the routes and the target are stored as raw
     * JSONObjects, not as model objects.
     */
    public static QuanDataV5 parseQuanDataV5(JSONObject json, QuanDataV5 target, TargetType[] types) throws JSONException {
        String target_type = json.optString("target_type", "");
        if (ValidationUtils.isStringEmpty(target_type)) {
            return null;
        }
        if (target == null) {
            target = new QuanDataV5();
        }

        target.setTargetType(target_type);
        target.setQuan_id(OrmliteUtils.getInteger(json, "quan_id"));
        target.setCommentCount(OrmliteUtils.getInteger(json, "comments_count"));
        target.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
        target.setRelationship(OrmliteUtils.getInteger(json, "relationship"));
        target.setTopic_id(OrmliteUtils.getInteger(json, "topic_id"));
        target.setIs_recommend(OrmliteUtils.getBoolean(json, "is_recommend"));
        target.setLiked(OrmliteUtils.getBoolean(json, "liked"));
        target.setSeq(OrmliteUtils.getString(json, "seq"));
        target.setDm_item_id(OrmliteUtils.getString(json, "dm_item_id"));
        target.setSummary(OrmliteUtils.getString(json, "summary"));
        target.setTopic(OrmliteUtils.getString(json, "topic"));
        target.setTime(OrmliteUtils.getDate(json, "time"));
        target.setFollow_status(OrmliteUtils.getInteger(json, "follow_status"));
        target.setUser(json.optJSONObject("user"));
        target.setTopic_route(json.optJSONObject("topic_route"));
        target.setItem_id(json.optString("item_id"));
        target.setFlag_id(json.optInt("flag_id"));
        target.setTraceid(json.optString("traceid"));
        target.setTrace_info(json.optString("traceinfo"));
        target.setScene_id(json.optString("scene_id"));
        target.setIs_on_live(OrmliteUtils.getInteger(json, "is_on_live"));
        target.setLive_route(json.optJSONObject("live_route"));
		target.setTopic_title(json.optString("topic_title"));
		target.setRoute(json.optJSONObject("route"));
		// honour_label is decoded into a LabelBean only when its text is non-empty. For an object
		// value, optString gives the object's JSON text.
		String labelStr = json.optString("honour_label");
		if(!TextUtils.isEmpty(labelStr)){
			LabelBean labelBean = JsonUtil.fromJson(labelStr, LabelBean.class);
			target.setHonourLabel(labelBean);
		}
		target.setTarget(json.optJSONObject("target"));
		return target;
	}

	/**
	 * Builds each User with User.parseUser1 instead of parseUser and adds every element in order,
	 * with no null filtering.
	 */
	public static List<User> parseUserList(JSONArray usersJson) throws JSONException {
		List<User> users = new ArrayList<User>();

		for (int i = 0; i < usersJson.length(); i++) {
			JSONObject userJson = usersJson.getJSONObject(i);
			User user = new User();
			user.parseUser1(userJson);
			users.add(user);
		}

		return users;
	}

    /**
     * Uses the same field mapping as parseQuanDataV5, with topic_title stored through
     * setTopicTitle and without the route, live title or honour label. Returns null for an empty
     * target_type.
     */
    public static TopicRankingData parseTopicRanking(JSONObject json, TopicRankingData target) throws JSONException {
        String target_type = json.optString("target_type", "");
		if(ValidationUtils.isStringEmpty(target_type)){
			return null;
		}else{
			if(target == null){
				target = new TopicRankingData();
			}

            target.setTargetType(target_type);
            target.setQuan_id(OrmliteUtils.getInteger(json, "quan_id"));
            target.setCommentCount(OrmliteUtils.getInteger(json, "comments_count"));
            target.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
            target.setRelationship(OrmliteUtils.getInteger(json, "relationship"));
            target.setTopic_id(OrmliteUtils.getInteger(json, "topic_id"));
            target.setIs_recommend(OrmliteUtils.getBoolean(json, "is_recommend"));
            target.setLiked(OrmliteUtils.getBoolean(json, "liked"));
            target.setSeq(OrmliteUtils.getString(json, "seq"));
            target.setDm_item_id(OrmliteUtils.getString(json, "dm_item_id"));
            target.setSummary(OrmliteUtils.getString(json, "summary"));
            target.setTopic(OrmliteUtils.getString(json, "topic"));
            target.setTopicTitle(json.optString("topic_title"));
            target.setTime(OrmliteUtils.getDate(json, "time"));
            target.setFollow_status(OrmliteUtils.getInteger(json, "follow_status"));
            target.setUser(json.optJSONObject("user"));
            target.setTopic_route(json.optJSONObject("topic_route"));
            target.setItem_id(json.optString("item_id"));
            target.setFlag_id(json.optInt("flag_id"));
            target.setTraceid(json.optString("traceid"));
            target.setTrace_info(json.optString("traceinfo"));
            target.setScene_id(json.optString("scene_id"));
            target.setIs_on_live(OrmliteUtils.getInteger(json, "is_on_live"));
            target.setLive_route(json.optJSONObject("live_route"));
            target.setTarget(json.optJSONObject("target"));
		}
		return target;
	}

	/**
	 * album goes to parseAlbumFromObject, while video and shoot both go to parseVideo; any other
	 * target_type gives null. A missing target_type or target throws JSONException, which is
	 * logged and also gives null.
	 */
	public static Slide parseSlideFromTarget(JSONObject obJson){
		try {
			Slide target = null;
			if (TargetType.album.name().equals(obJson.getString("target_type"))) {//-- 相册类型
				target = parseAlbumFromObject(obJson.getJSONObject("target"));
			}  else if(TargetType.video.name().equals(obJson.getString("target_type")) || TargetType.shoot.name().equals(obJson.getString("target_type"))) {
				target = parseVideo(obJson.getJSONObject("target"));
			}
			return target;
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return null;
	}

	public static void parseTopicRankingList(JSONObject json, List<TopicRankingData> resultArr) throws JSONException {
		if (json == null) {
			return;
		}
		// Reads the "contents" array, not "obs". A missing key throws from getJSONArray, and
		// entries with an empty target_type are skipped.
		JSONArray array = json.getJSONArray("contents");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			TopicRankingData target = parseTopicRanking(array.getJSONObject(i), null);
			if (target != null) {
				resultArr.add(target);
			}
		}
	}

	/**
	 * The central dispatch from a TargetType to its parser. Every exception, checked or not, is
	 * logged and turned into null, so a bad target never ends the caller's loop. ad_motv returns a
	 * new empty Object, so callers that drop nulls keep that entry; types without a case return
	 * null.
	 */
	public static Object parseTarget(TargetType targetType, JSONObject targetJson) {
		try {
			switch (targetType) {
				// post_bar and post_bar_v2 produce PostForward objects, while post produces a
				// PostBar.
				case post_bar :
				case post_bar_v2 :
					return parsePostForward(targetJson);
				case post:
					return parsePostBar(targetJson);
				case video:
				case shoot:
				case new_album:
					return parseVideo(targetJson);
				case album:
					return parseAlbumFromObject(targetJson);
				case ad_motv:
					return new Object();
				case user:
					return parseUser(targetJson, null, null);
				case photos:
					return parseStatuse(targetJson);
                case web:
                    return parseOutShare(targetJson);
                case ad_image:
                    return parseAdvertisementImage(targetJson);
                case ad_video:
                    return parseAdvertisementVideo(targetJson);
                case live:
                    Live live = new Live();
                    live.parse(targetJson);
                    return live;
				// group, group_live, picture and content are decoded by JsonUtil straight into
				// their bean classes.
				case group:
					return JsonUtil.fromJson(targetJson, QuanGroup.class);
				case group_live:
					return JsonUtil.fromJson(targetJson, QuanGroupLive.class);
				case picture:
					return JsonUtil.fromJson(targetJson, QuanPicture.class);
				case content:
					return JsonUtil.fromJson(targetJson, HelpContentItem.class);
				default:
					return null;
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return null;
	}

    /**
     * Returns null for an empty target_type. Otherwise it fills the given or a new UserCourseData,
     * including option and topic_title, and keeps user, routes and target as raw JSON.
     */
    public static UserCourseData parseUserCourse(JSONObject json, UserCourseData uc, TargetType[] types) throws JSONException {
		String target_type = json.optString("target_type", "");
		if(ValidationUtils.isStringEmpty(target_type)){
			return null;
		}else{
			if(uc == null){
				uc = new UserCourseData();
			}

            uc.setTargetType(target_type);
            uc.setQuan_id(OrmliteUtils.getInteger(json, "quan_id"));
            uc.setCommentCount(OrmliteUtils.getInteger(json, "comments_count"));
            uc.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
            uc.setRelationship(OrmliteUtils.getInteger(json, "relationship"));
            uc.setTopic_id(OrmliteUtils.getInteger(json, "topic_id"));
            uc.setIs_recommend(OrmliteUtils.getBoolean(json, "is_recommend"));
            uc.setLiked(OrmliteUtils.getBoolean(json, "liked"));
            uc.setSeq(OrmliteUtils.getString(json, "seq"));
            uc.setDm_item_id(OrmliteUtils.getString(json, "dm_item_id"));
            uc.setSummary(OrmliteUtils.getString(json, "summary"));
            uc.setTopic(OrmliteUtils.getString(json, "topic"));
            uc.setTime(OrmliteUtils.getDate(json, "time"));
            uc.setFollow_status(OrmliteUtils.getInteger(json, "follow_status"));
            uc.setUser(json.optJSONObject("user"));
            uc.setTopic_route(json.optJSONObject("topic_route"));
            uc.setItem_id(json.optString("item_id"));
            uc.setFlag_id(json.optInt("flag_id"));
            uc.setTraceid(json.optString("traceid"));
            uc.setTrace_info(json.optString("traceinfo"));
            uc.setScene_id(json.optString("scene_id"));

			uc.setOption(json.optString("option"));
            uc.setTopic_title(json.optString("topic_title"));

			uc.setTarget(json.optJSONObject("target"));
		}
		return uc;
	}

    /**
     * Fills the given user, or a new one. Fields read only under a has check keep their old values
     * when the key is absent, which matters when an existing User is refreshed. Before any field
     * is read, the privilege limits in this JSON are saved for the logged-in user, keyed by that
     * user's id, not by the id in this JSON.
     */
    public static User parseUser(JSONObject userJson, Integer super_id, User user) throws JSONException {
        if(user == null) {
            user = new User();
        }

        saveUserPrivilege(userJson);

		user.setIdInServer(OrmliteUtils.getInteger(userJson, "id"));
		user.setUserId(user.getIdInServer());  // The id as the newer callers read it (MineHeaderView, ChatAdapter: getUserId)
		user.setName(OrmliteUtils.getString(userJson, "name"));
		user.setIcon(OrmliteUtils.getString(userJson, "icon"));
		user.setIconUrl(OrmliteUtils.getString(userJson, "icon_url"));
		user.need_bind_phone = userJson.optBoolean("need_bind_phone");
		user.setGender(OrmliteUtils.getString(userJson, "gender"));
		user.setLogoPath(OrmliteUtils.getString(userJson, "logo_path"));
		user.setLogoEtag(OrmliteUtils.getString(userJson, "logo_etag"));
		user.setFollowersCount(OrmliteUtils.getInteger(userJson, "followers_count"));
        user.setFollowers_count_v2(OrmliteUtils.getInteger(userJson, "followers_count_v2"));
        user.setFriendsCount(OrmliteUtils.getInteger(userJson, "friends_count_v2"));
        user.setLikeCount(OrmliteUtils.getInteger(userJson, "like_count"));
		user.setPlayCount(OrmliteUtils.getInteger(userJson, "play_count"));
		user.setFollowingsCount(OrmliteUtils.getInteger(userJson, "followings_count"));
        user.setFollowings_count_v2(OrmliteUtils.getInteger(userJson, "followings_count_v2"));
        user.setVideosCount(OrmliteUtils.getInteger(userJson, "videos_count"));
        user.setAlbumsCount(OrmliteUtils.getInteger(userJson, "albums_count"));
		user.setScenesCount(OrmliteUtils.getInteger(userJson, "scenes_count"));
        user.setFollowState(OrmliteUtils.getInteger(userJson, "follow_state"));
        user.setInviteState(OrmliteUtils.getInteger(userJson, "invite_state"));
        user.setRecommendation(OrmliteUtils.getString(userJson, "recommendation"));
        user.setSeq(OrmliteUtils.getString(userJson, "seq"));
        user.setInfo(OrmliteUtils.getString(userJson, "info"));
        user.setVip(OrmliteUtils.getInteger(userJson, "vip"));
		user.setPlatform(OrmliteUtils.getString(userJson, "platform"));
        user.setVisitTime(OrmliteUtils.getString(userJson, "visit_time"));
        user.setCreatedAt(OrmliteUtils.getString(userJson, "created_at"));

		user.setUnread_play(OrmliteUtils.getInteger(userJson, "unread_play"));
		user.setUnread_visitor(OrmliteUtils.getInteger(userJson, "unread_visitor"));

		// Each route map is read with optJSONObject, so an absent or non-object route passes null
		// into JsonUtil.fromJson.
		Map map = JsonUtil.fromJson(userJson.optJSONObject("member_route"), Map.class);
		user.setMember_route(map);

		map = JsonUtil.fromJson(userJson.optJSONObject("play_route"), Map.class);
		user.setPlay_route(map);

		map = JsonUtil.fromJson(userJson.optJSONObject("visitor_route"), Map.class);
		user.setVisitor_route(map);

		user.phone_number = OrmliteUtils.getString(userJson, "phone_number");
		user.user_send_diamond_count = OrmliteUtils.getString(userJson, "user_send_diamond_count");
        user.user_receive_diamond_count = OrmliteUtils.getString(userJson, "user_receive_diamond_count");
        user.user_receive_cm_count = OrmliteUtils.getString(userJson, "user_receive_cm_count");

        user.cur_level = userJson.optString("cur_level");
		user.level_top_img_url = userJson.optString("level_top_img_url");
		user.level_head_img_url = userJson.optString("level_head_img_url");
        user.bind_telephone = OrmliteUtils.getBoolean(userJson, "bind_telephone");
        user.in_black_list = OrmliteUtils.getBoolean(userJson, "in_black_list");


       	// beans_count, has_signed, sign_style and discount_amount are read through OrmliteUtils,
       	// and their routes become Maps the same way as the routes above.
       	user.beans_count = OrmliteUtils.getInteger(userJson, "beans_count");

       	Map sign_info = JsonUtil.fromJson(userJson.optJSONObject("beans_route"), Map.class);
		user.beans_route = sign_info;

        user.has_signed = OrmliteUtils.getInteger(userJson, "has_signed");

        user.sign_style = OrmliteUtils.getInteger(userJson, "sign_style");

        user.discount_amount = OrmliteUtils.getInteger(userJson, "discount_amount");
        Map route = JsonUtil.fromJson(userJson.optJSONObject("discount_route"), Map.class);
        user.discount_route = route;

		sign_info = JsonUtil.fromJson(userJson.optJSONObject("sign_route"), Map.class);
		user.sign_route = sign_info;

		map = JsonUtil.fromJson(userJson.optJSONObject("followers_route"), Map.class);
		user.followers_route = map;

		map = JsonUtil.fromJson(userJson.optJSONObject("followings_route"), Map.class);
		user.followings_route = map;

		map = JsonUtil.fromJson(userJson.optJSONObject("friends_route"), Map.class);
		user.friends_route = map;

		map = JsonUtil.fromJson(userJson.optJSONObject("pendant_route"), Map.class);
		user.pendant_route = map;

		user.task_url = OrmliteUtils.getString(userJson, "task_url");

        user.summary = OrmliteUtils.getString(userJson, "summary");
        user.live_manager = OrmliteUtils.getInteger(userJson, "live_manager");
        user.live_mute = userJson.optBoolean("live_mute");
		user.pendant_path = userJson.optString("pendant_path");
		user.pendant_url = userJson.optString("pendant_url");
		user.wealth_level_icon = userJson.optString("wealth_level_icon");
		user.wealth_level_icon_url = userJson.optString("wealth_level_icon_url");
		user.wealth_level_icon_live = userJson.optString("wealth_level_icon_live");
		user.wealth_level_bg_url = userJson.optString("wealth_level_bg_url");
		user.vip_remind = userJson.optString("vip_remind");
		user.host_level = userJson.optInt("host_level");
		user.visitor_total = userJson.optInt("visitor_total");

		if (userJson.has("intimacy")) {
			user.setIntimacy(OrmliteUtils.getString(userJson, "intimacy"));
		}

		// popular becomes a fresh User.Popular with count, desc and show. Without the key, the
		// previous popular object stays on the user.
		if (userJson.has("popular")) {
			JSONObject popJson = userJson.getJSONObject("popular");
			User.Popular popular = new User.Popular();
			user.popular = popular;
			popular.count = popJson.optString("count");
			popular.desc = popJson.optString("desc");
			popular.show = popJson.optBoolean("show");
		}

		if (userJson.has("level")) {
			user.setLevel(parseLevel(userJson.getJSONObject("level")));
		}

		// is_default_signature is read only together with signature, so both keep their old values
		// when signature is absent.
		if (userJson.has("signature")) {
			user.setSign(OrmliteUtils.getString(userJson, "signature"));
            user.is_default_signature = OrmliteUtils.getBoolean(userJson, "is_default_signature");
		}

        if(userJson.has("location")) {
            user.setAddress(OrmliteUtils.getString(userJson, "location"));
        }

        if(userJson.has("age_zone")) {
            user.setAge(OrmliteUtils.getString(userJson, "age_zone"));
        }

		if (userJson.has("integral")) {
			user.setIntegral(OrmliteUtils.getString(userJson, "integral"));
		}

		if (userJson.has("integral_time")) {
			user.setIntegralTime(OrmliteUtils.getString(userJson, "integral_time"));
		}

		// post_count is stored in the global Settings singleton, not on the user, so parsing any
		// user JSON that carries the key overwrites it.
		if (userJson.has("post_count")) {
			Settings.getInstance().setPostCount(OrmliteUtils.getInteger(userJson, "post_count"));
		}

		// Only the exact strings "30", "20" and "10" are accepted. For example, "20" sets rank
		// "20", while "15" leaves the previous rank untouched.
		if (userJson.has("rank")) {
			if(OrmliteUtils.getString(userJson, "rank").equals("30")){
				user.setRank("30");
			}else if (OrmliteUtils.getString(userJson, "rank").equals("20")) {
				user.setRank("20");
			}else if (OrmliteUtils.getString(userJson, "rank").equals("10")) {
				user.setRank("10");
			}
		}

		if (userJson.has("rank_num")) {
			user.setRankNum(OrmliteUtils.getInteger(userJson, "rank_num"));
		}

		if (userJson.has("photos")) {
			user.photos = parsePhotoList(userJson.getJSONArray("photos"));
		}

		// Without new_user_task, the total is reset to 0 while new_user_task_done keeps its old
		// value.
		if (userJson.has("new_user_task")) { // 新手任务
			JSONObject new_user_task_object = userJson.getJSONObject("new_user_task");
			user.new_user_total_task = new_user_task_object.optInt("total");
			user.new_user_task_done = new_user_task_object.optInt("done");
		} else {
			user.new_user_total_task = 0;
		}
		user.role = userJson.optInt("role");

		// tag becomes a new User.Tag with colors, text and id. Without the key, the previous tag
		// stays.
		if (userJson.has("tag")) {
			JSONObject tag = userJson.getJSONObject("tag");
			User.Tag userTag = new User.Tag();
			user.tag = userTag;
			userTag.background_color = tag.optString("background_color");
			userTag.text = tag.optString("text");
			userTag.text_color = tag.optString("text_color");
			userTag.id = tag.optInt("id");
		}

		// The user config is rebuilt last; parseUserConfig decides what happens when one of its
		// arrays fails to parse.
		parseUserConfig(user, userJson);

        return user;
    }

	/**
	 * Reads the "videos" array and appends one UserCourseData per entry with a non-empty
	 * target_type. A null json returns at once, and a missing key throws from getJSONArray.
	 */
	public static void parseUserCourseList(JSONObject json, List<UserCourseData> list) throws JSONException {
		if (json == null) {
			return;
		}
		JSONArray videos = json.getJSONArray("videos");
		if (videos == null) {
			return;
		}
        for (int i = 0; i < videos.length(); i++) {
            UserCourseData target = parseUserCourse(videos.getJSONObject(i), null, new TargetType[]{TargetType.video,
                    TargetType.album,
                    TargetType.new_album, TargetType.post, TargetType.photos, TargetType.web, TargetType.live,
                    TargetType.shoot, TargetType.post_bar, TargetType.post_bar_v2, TargetType.group, TargetType.group_live,
                    TargetType.picture,
                    TargetType.content,});
            if (target!=null) {
                list.add(target);
            }
        }
    }

	public static JSONObject getJsonWithParams(String url, Map<String, String> params) {
		return getJsonWithHeaders(url, params, null);
	}

	/**
	 * Returns the cached user for a non-empty login, or null when none is cached. An empty login
	 * returns null before the map is created.
	 */
	public static User getCachedUser(String login) {
        if(ValidationUtils.isStringEmpty(login)) {
            return null;
        }

		if (AppConstants.userCache == null) {
			AppConstants.userCache = new HashMap<String, User>();
		}

		User user = null;

		if (AppConstants.userCache.containsKey(login)) {
			user = AppConstants.userCache.get(login);

            if(user != null) {
                AppConstants.userCache.put(login, user);
            }
		}
		return user;
	}

	/**
	 * 用户动态解析
	 */
    public static UserDynamicData parseUserDynamic(JSONObject json, UserDynamicData target, TargetType[] types) throws JSONException {
        // On top of the common item mapping, this adds restrict_share, restrict_gift, the route
        // and feed_top. Returns null for an empty target_type.
        String target_type = json.optString("target_type", "");
        if(ValidationUtils.isStringEmpty(target_type)){
            return null;
        }else{
            if(target == null){
                target = new UserDynamicData();
            }

            target.setTargetType(target_type);
            target.setQuan_id(OrmliteUtils.getInteger(json, "quan_id"));
            target.setCommentCount(OrmliteUtils.getInteger(json, "comments_count"));
            target.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
            target.setRelationship(OrmliteUtils.getInteger(json, "relationship"));
            target.setTopic_id(OrmliteUtils.getInteger(json, "topic_id"));
            target.setIs_recommend(OrmliteUtils.getBoolean(json, "is_recommend"));
            target.setLiked(OrmliteUtils.getBoolean(json, "liked"));
            target.setSeq(OrmliteUtils.getString(json, "seq"));
            target.setDm_item_id(OrmliteUtils.getString(json, "dm_item_id"));
            target.setSummary(OrmliteUtils.getString(json, "summary"));
            target.setTopic(OrmliteUtils.getString(json, "topic"));
            target.setTime(OrmliteUtils.getDate(json, "time"));
            target.setFollow_status(OrmliteUtils.getInteger(json, "follow_status"));
            target.setRestrict_share(OrmliteUtils.getInteger(json, "restrict_share"));
            target.setRestrict_gift(OrmliteUtils.getInteger(json, "restrict_gift"));
            target.setUser(json.optJSONObject("user"));
            target.setTopic_route(json.optJSONObject("topic_route"));
            target.setItem_id(json.optString("item_id"));
            target.setFlag_id(json.optInt("flag_id"));
            target.setTraceid(json.optString("traceid"));
            target.setTrace_info(json.optString("traceinfo"));
            target.setScene_id(json.optString("scene_id"));

            target.setOption(json.optString("option"));
            target.setTopic_title(json.optString("topic_title"));

			target.setRoute(json.optJSONObject("route"));
			target.setFeed_top(json.optBoolean("feed_top"));

            target.setTarget(json.optJSONObject("target"));
        }
        return target;
    }

 	//获取用户信息
 	public static Observable<ColorUserInfo> fetchColorUserInfo(String url, String kind, boolean with_photos, String anchor_id) {
 		// Sends the same request as fetchColorUsers, with the argument named kind, and decodes the
 		// reply with parseColorUserInfo instead of the V3 variant.
 		Map<String, String> map = new HashMap<>();
 		map.put("kind", kind);
 		if (with_photos) {
 			map.put("with_photos", "1");
 		}
 		if (!TextUtils.isEmpty(anchor_id)) {
 			map.put("anchor_id", anchor_id);
 		}
 		Observable<ColorUserInfo> objectObservable = ApiClient.getInstance().getOrCreateApiService().getUserInfoRaw(url, map).map(data -> parseColorUserInfo(data));
 		Observable<ColorUserInfo> observable = objectObservable.compose(RxTransformers.INSTANCE.ioToMainTransformer());
 		return observable;
 	}

	/**
	 * Reads the "obs" array and appends one UserDynamicData per entry with a non-empty
	 * target_type.
	 */
	public static void parseUserDynamicList(JSONObject json, List<UserDynamicData> list) throws JSONException {
		if (json == null) {
			return;
		}
		JSONArray obs = json.getJSONArray("obs");
		if (obs == null) {
			return;
		}
        for (int i = 0; i < obs.length(); i++) {
            UserDynamicData target = parseUserDynamic(obs.getJSONObject(i), null, new TargetType[]{TargetType.video,
                    TargetType.album,
                    TargetType.new_album, TargetType.post, TargetType.photos, TargetType.web, TargetType.live,
                    TargetType.shoot, TargetType.post_bar, TargetType.post_bar_v2,TargetType.group, TargetType.group_live,
                    TargetType.picture,
                    TargetType.content,});
            if (target!=null) {
                list.add(target);
            }
        }
    }

    /**
     * Runs the full parseUser on each element, including its privilege and Settings side effects,
     * and keeps the users in order.
     */
    public static List<User> parseUserArray(JSONArray likers) throws JSONException {
        List<User> users = new ArrayList<User>();

        for (int i = 0; i < likers.length(); i++) {
            User user = parseUser(likers.getJSONObject(i), null, null);

            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }

    /**
     * Appends users from the "users" array to the caller's list using User.parseUser1. A null
     * listJson returns without changes, and a missing users key throws.
     */
    public static void parseUserListInto(JSONObject listJson, List<User> result) throws JSONException{
        if (listJson == null) {
			return;
		}
		JSONArray array = listJson.getJSONArray("users");
		if (array == null) {
			return;
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject userJson = array.getJSONObject(i);
            User user = new User();
            user.parseUser1(userJson);
			result.add(user);
		}
    }

	/**
	 * Builds a new Video. Any JSONException from a nested part discards the whole object and
	 * returns null, which parseVideoList and parseQuanDataList skip. Routes become Maps, location
	 * is decoded into a LocationBean, and honor_list is decoded into HonorList items.
	 */
	public static Video parseVideo(JSONObject obj){
		Video slide = new Video();
		try {
			slide.setIdInServer(OrmliteUtils.getInteger(obj, "id"));

			if (obj.has("video_route")) {
				JSONObject json=obj.optJSONObject("video_route");
				slide.setVideo_route(JsonUtil.fromJson(json, Map.class));
			}

            if (obj.has("topic_route")) {
                JSONObject json=obj.optJSONObject("topic_route");
                slide.setTopic_route(JsonUtil.fromJson(json, Map.class));
            }

			if (obj.has("participant_route")) {
				JSONObject json=obj.optJSONObject("participant_route");
				slide.setParticipant_route(JsonUtil.fromJson(json, Map.class));
			}

			if (obj.has("ktv_route")) {
				JSONObject json=obj.optJSONObject("ktv_route");
				slide.setKtv_route(JsonUtil.fromJson(json, Map.class));
			}
			if (obj.has("location")) {
				String result = obj.getString("location");
				slide.setLocation(GsonUtils.fromJson(result, LocationBean.class));
			}
			if (obj.has("location_route")) {
				JSONObject json=obj.optJSONObject("location_route");
				slide.setLocation_route(JsonUtil.fromJson(json, Map.class));
			}

			slide.setSlideCode(OrmliteUtils.getString(obj, "code"));
			slide.setName(OrmliteUtils.getString(obj, "name"));
			slide.setDesc(OrmliteUtils.getString(obj, "desc"));
			slide.setUdid(OrmliteUtils.getString(obj,"udid"));
			slide.setConfigPath(OrmliteUtils.getString(obj, "config_path"));
			slide.setConfigEtag(OrmliteUtils.getString(obj, "config_etag"));
			slide.setMp4Path(OrmliteUtils.getString(obj, "mp4_path"));
			slide.setMp4Etag(OrmliteUtils.getString(obj, "mp4_etag"));
			slide.setLogoPath(OrmliteUtils.getString(obj, "logo_path"));
			slide.setLogoEtag(OrmliteUtils.getString(obj, "logo_etag"));
			slide.setTags(OrmliteUtils.getList(obj, "tags"));
            slide.setCats(OrmliteUtils.getList(obj,"categories"));
            // honor_list is fetched as text through OrmliteUtils.getList and decoded only when
            // that text is non-empty.
            String list = OrmliteUtils.getList(obj,"honor_list");
			if(!TextUtils.isEmpty(list)){
                List<HonorList> honorLists = JsonUtil.fromJsonList(list, HonorList.class);
                slide.setHonor_list(honorLists);
            }
			slide.setPublished(OrmliteUtils.getBoolean(obj, "published"));
            slide.setPlay_check(OrmliteUtils.getObjectBoolean(obj, "play_check"));

			slide.setPublishedAt(OrmliteUtils.getDate(obj, "published_at"));

			slide.setRenderer(OrmliteUtils.getInteger(obj, "renderer"));
			slide.setPlayCount(OrmliteUtils.getInteger(obj, "play_count"));
			slide.setLikeCount(OrmliteUtils.getInteger(obj, "like_count"));
			slide.setCommentsCount(OrmliteUtils.getInteger(obj,"comments_count"));
			slide.setLiked(OrmliteUtils.getBoolean(obj, "liked"));
            slide.setFollowing(OrmliteUtils.getBoolean(obj, "following"));
			slide.setFaved(OrmliteUtils.getBoolean(obj,"faved"));
			slide.setDenyReference(OrmliteUtils.getBoolean(obj, "deny_reference"));
			slide.setSeq(OrmliteUtils.getString(obj, "seq"));
            slide.setFollowState(OrmliteUtils.getInteger(obj,"follow_state"));
            slide.setRestrict_share(OrmliteUtils.getInteger(obj,"restrict_share"));
            slide.setRestrict_gift(OrmliteUtils.getInteger(obj,"restrict_gift"));

			slide.setFavCount(OrmliteUtils.getInteger(obj, "fav_count"));

			slide.setReferenceCount(OrmliteUtils.getInteger(obj, "reference_count"));

			slide.setShareCount(OrmliteUtils.getInteger(obj, "share_count"));

			slide.setRace(OrmliteUtils.getString(obj, "race"));
			slide.setHls(OrmliteUtils.getBoolean(obj, "hls"));
			slide.setInfo(OrmliteUtils.getString(obj, "info"));
			slide.setDigested(OrmliteUtils.getBoolean(obj, "digested"));
			slide.setVotesCount(OrmliteUtils.getInteger(obj, "votes_count"));
			slide.setRecommendation(OrmliteUtils.getString(obj, "recommendation"));
			slide.setItemId(OrmliteUtils.getInteger(obj, "item_id"));

			slide.setExpired(OrmliteUtils.getBoolean(obj, "expired"));

			slide.setMp4Width(OrmliteUtils.getInteger(obj, "mp4_width"));
			slide.setMp4Height(OrmliteUtils.getInteger(obj, "mp4_height"));
			slide.setMp4Url(OrmliteUtils.getString(obj, "mp4_url"));

			slide.setDuration(OrmliteUtils.getInteger(obj, "duration"));
			slide.setLogoUrl(OrmliteUtils.getString(obj, "logo_url"));

			slide.setMp4FileId(OrmliteUtils.getString(obj, "mp4_file_id"));
			slide.setM3u8Url(OrmliteUtils.getString(obj, "m3u8_url"));

			slide.could_set_privacy = OrmliteUtils.getInteger(obj, "could_set_privacy");
			slide.set_privacy_text = OrmliteUtils.getString(obj, "set_privacy_text");
            slide.detail_desc = OrmliteUtils.getString(obj, "detail_desc");
            slide.setReco_state(OrmliteUtils.getInteger(obj,"reco_state"));
            slide.setDigest_state(OrmliteUtils.getInteger(obj,"digest_state"));
            slide.setReject_count(OrmliteUtils.getInteger(obj,"reject_count"));
            slide.setHonor_header(OrmliteUtils.getInteger(obj,"honor_header"));
            slide.setHonor_tail(OrmliteUtils.getInteger(obj,"honor_tail"));

			slide.audio_only = OrmliteUtils.getInteger(obj, "audio_only");

			// playing is decoded from an optional object; when the key is absent or not an object,
			// JsonUtil receives null.
			slide.playing = JsonUtil.fromJson(obj.optJSONObject("playing"), KtvJoinRoomBean.Playing.class);

			if(obj.has("photos")) {
				// When a photos key is present, the whole video object is decoded into ConnectBG,
				// not just the photos value.
				slide.photos = JsonUtil.fromJson(obj,ConnectBG.class);
			}

			// As in fillAlbum, only 1 enables wifi autoplay, and a non-numeric value throws, which
			// makes the whole video null.
			if(obj.has("wifi_auto_play")) {
                int wifi_auto_play = obj.getInt("wifi_auto_play");
                slide.setWifiAutoPlay(wifi_auto_play == 1);
            }

			if(obj.has("ai_tips")) {
                slide.aiTips = GsonUtils.fromJson(obj.getString("ai_tips"), AITips.class);
            }

			slide.setMobileAutoPlay(OrmliteUtils.getBoolean(obj,"mobile_auto_play"));

			slide.is_good = obj.optBoolean("is_good");
			slide.work_status = obj.optInt("work_status");
			if(obj.has("work_status_route")) {
				JSONObject json = obj.optJSONObject("work_status_route");
				slide.work_status_route = JsonUtil.fromJson(json, Map.class);
			}

			if(obj.has("rank_list")){
				slide.rank_list = JsonUtil.fromJsonList(obj.optString("rank_list"), VideoDetailRankInfo.class);
			}

			// Creator data follows the same nested-or-flat rule as fillAlbum, and the nested form
			// also fills SlideUser from the object's JSON text.
			if (obj.has("user")) {
				slide.user = GsonUtils.fromJson(obj.getString("user"), SlideUser.class);
				JSONObject userJson = obj.getJSONObject("user");
				slide.setUserId(OrmliteUtils.getInteger(userJson, "id"));
				slide.setUserName(OrmliteUtils.getString(userJson, "name"));
				slide.setUserIcon(OrmliteUtils.getString(userJson, "icon"));
				slide.setUserIconUrl(OrmliteUtils.getString(userJson, "icon_url"));
				slide.setUserVip(OrmliteUtils.getInteger(userJson, "vip"));
				JSONObject routeJson = OrmliteUtils.getJSONObject(userJson, "route");
				if(routeJson != null){
					slide.setUserRoute(routeJson.toString());
				}
				slide.pendant_path = OrmliteUtils.getString(userJson, "pendant_path");
				slide.pendant_url = OrmliteUtils.getString(userJson, "pendant_url");
				slide.stamp_url = OrmliteUtils.getString(userJson, "stamp_url");
			}else{
				slide.setUserId(OrmliteUtils.getInteger(obj, "user_id"));
				slide.setUserName(OrmliteUtils.getString(obj, "user_name"));
				slide.setUserIcon(OrmliteUtils.getString(obj, "user_icon"));
			}

			if(obj.has("topic")){
				// topic becomes a TopicBaseBean carrying id, name, type, participant count and
				// title.
				JSONObject jsonObject = obj.getJSONObject("topic");
				TopicBaseBean baseBean = new TopicBaseBean();
				baseBean.id = OrmliteUtils.getInteger(jsonObject,"id");
				baseBean.name = OrmliteUtils.getString(jsonObject,"name");
				baseBean.topic_type = OrmliteUtils.getInteger(jsonObject,"topic_type");
				baseBean.participant_count = OrmliteUtils.getInteger(jsonObject,"participant_count");
				baseBean.topic_title = OrmliteUtils.getString(jsonObject,"topic_title");
				slide.setTopicBaseBean(baseBean);
			}

			if (obj.has("project_info")) {
				JSONObject project_infoJson = obj.getJSONObject("project_info");
				ProjectInfoBean projectInfoBean = new ProjectInfoBean();
				projectInfoBean.project_name = OrmliteUtils.getString(project_infoJson, "project_name");
				projectInfoBean.region = OrmliteUtils.getString(project_infoJson, "region");
				projectInfoBean.user_count = OrmliteUtils.getInteger(project_infoJson, "user_count");
				if (project_infoJson.has("route")) {
					projectInfoBean.route = project_infoJson.getJSONObject("route");
				}
				if (project_infoJson.has("user_list")) {
					projectInfoBean.user_list = parseUserArray(project_infoJson.getJSONArray("user_list"));
				}
				slide.setProjectInfo(projectInfoBean);
			}

			//模板信息
			if(obj.has("template_info")){
				// left_tag_url fills tag_path and tag_url fills tag_url; route stays a raw
				// JSONObject when present.
				JSONObject templateA = obj.getJSONObject("template_info");
				TemplateListBody.TemplateItem templateItem = new TemplateListBody.TemplateItem();
				templateItem.logo_url = OrmliteUtils.getString(templateA, "logo_url");
				templateItem.tag_path = OrmliteUtils.getString(templateA, "left_tag_url");
				templateItem.name = OrmliteUtils.getString(templateA, "name");
				templateItem.audio_name = OrmliteUtils.getString(templateA, "audio_name");
				templateItem.template_id = OrmliteUtils.getInteger(templateA, "template_id");
				templateItem.tag_url = OrmliteUtils.getString(templateA, "tag_url");
				templateItem.content = OrmliteUtils.getString(templateA, "content");
				templateItem.title = OrmliteUtils.getString(templateA, "title");
				if (templateA.has("route")) {
					templateItem.route = templateA.getJSONObject("route");
				}
				slide.templateItem = templateItem;
			}

            // fillSlideExtras runs inside the try but catches its own JSONException, so a failure
            // there does not turn the video into null.
            fillSlideExtras(slide, obj);
		}catch (JSONException e){
			LogUtil.error(e);
			return null;
		}
		return slide;

	}

	/**
	 * 用户话题
	 */
    public static UserTopicData parseUserTopic(JSONObject json, UserTopicData target, TargetType[] types) throws JSONException {

        // Unlike the sibling parsers, this uses getString, so a missing target_type throws
        // JSONException to the caller instead of returning null; an empty string still returns
        // null.
        String target_type = json.getString("target_type");

        if(ValidationUtils.isStringEmpty(target_type)){

            return null;

        }else{

            if(target == null){
                target = new UserTopicData();
            }

            target.setTargetType(target_type);
            target.setQuan_id(OrmliteUtils.getInteger(json, "quan_id"));
            target.setCommentCount(OrmliteUtils.getInteger(json, "comments_count"));
            target.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
            target.setRelationship(OrmliteUtils.getInteger(json, "relationship"));
            target.setTopic_id(OrmliteUtils.getInteger(json, "topic_id"));
            target.setIs_recommend(OrmliteUtils.getBoolean(json, "is_recommend"));
            target.setLiked(OrmliteUtils.getBoolean(json, "liked"));
            target.setSeq(OrmliteUtils.getString(json, "seq"));
            target.setDm_item_id(OrmliteUtils.getString(json, "dm_item_id"));
            target.setSummary(OrmliteUtils.getString(json, "summary"));
            target.setTopic(OrmliteUtils.getString(json, "topic"));
            target.setTime(OrmliteUtils.getDate(json, "time"));
            target.setFollow_status(OrmliteUtils.getInteger(json, "follow_status"));
            target.setUser(json.optJSONObject("user"));
            target.setTopic_route(json.optJSONObject("topic_route"));
            target.setItem_id(json.optString("item_id"));
            target.setFlag_id(json.optInt("flag_id"));
            target.setTraceid(json.optString("traceid"));
            target.setTrace_info(json.optString("traceinfo"));
            target.setScene_id(json.optString("scene_id"));
            target.setTopic_title(json.optString("topic_title"));

            target.setTarget(json.optJSONObject("target"));
        }
        return target;
    }

	/**
	 * Keeps the videos in order and skips entries for which parseVideo returned null.
	 */
	public static List<Video> parseVideoList(JSONArray objArray) throws JSONException {
		List<Video> slideArray = new ArrayList<Video>();
		for (int i = 0; i < objArray.length(); i++) {
			Video target = parseVideo(objArray.getJSONObject(i));
			if (target != null) {
				slideArray.add(target);
			}
		}
		return slideArray;
	}

	public static void parseUserTopicList(JSONObject json, List<UserTopicData> list) throws JSONException {
		if (json == null) {
			return;
		}
		// Reads the "contents" array and appends one UserTopicData per entry with a non-empty
		// target_type.
		JSONArray contents = json.getJSONArray("contents");
		if (contents == null) {
			return;
		}
        for (int i = 0; i < contents.length(); i++) {
            UserTopicData target = parseUserTopic(contents.getJSONObject(i), null, new TargetType[]{TargetType.video,
                    TargetType.album,
                    TargetType.new_album, TargetType.post, TargetType.photos, TargetType.web, TargetType.live,
                    TargetType.shoot, TargetType.post_bar, TargetType.post_bar_v2,TargetType.group, TargetType.group_live,
                    TargetType.picture,
                    TargetType.content});
            if (target!=null) {
                list.add(target);
            }
        }
    }

	public static JSONObject getJsonWithHeaders(String url, Map<String, String> params, Map<String, String> headers) {
		// Sends a GET through requestGet with response checking on, so error toasts and 401 logout
		// apply.
		return requestGet(url, params, headers, true);
	}

	/**
	 * Uses the same mapping as parseUserDynamic, adding option but not route or feed_top. Returns
	 * null for an empty target_type.
	 */
	public static UserVideoData parseUserVideo(JSONObject json, UserVideoData target, TargetType[] types) throws JSONException {
		String target_type = json.optString("target_type", "");
		if(ValidationUtils.isStringEmpty(target_type)){
			return null;
		}else{
			if(target == null){
				target = new UserVideoData();
			}

            target.setTargetType(target_type);
            target.setQuan_id(OrmliteUtils.getInteger(json, "quan_id"));
            target.setCommentCount(OrmliteUtils.getInteger(json, "comments_count"));
            target.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
            target.setRelationship(OrmliteUtils.getInteger(json, "relationship"));
            target.setTopic_id(OrmliteUtils.getInteger(json, "topic_id"));
            target.setIs_recommend(OrmliteUtils.getBoolean(json, "is_recommend"));
            target.setLiked(OrmliteUtils.getBoolean(json, "liked"));
            target.setSeq(OrmliteUtils.getString(json, "seq"));
            target.setDm_item_id(OrmliteUtils.getString(json, "dm_item_id"));
            target.setSummary(OrmliteUtils.getString(json, "summary"));
            target.setTopic(OrmliteUtils.getString(json, "topic"));
            target.setTime(OrmliteUtils.getDate(json, "time"));
            target.setFollow_status(OrmliteUtils.getInteger(json, "follow_status"));
            target.setRestrict_share(OrmliteUtils.getInteger(json, "restrict_share"));
            target.setRestrict_gift(OrmliteUtils.getInteger(json, "restrict_gift"));
            target.setUser(json.optJSONObject("user"));
            target.setTopic_route(json.optJSONObject("topic_route"));
            target.setItem_id(json.optString("item_id"));
            target.setFlag_id(json.optInt("flag_id"));
            target.setTraceid(json.optString("traceid"));
            target.setTrace_info(json.optString("traceinfo"));
            target.setScene_id(json.optString("scene_id"));
			target.setOption(json.optString("option"));
            target.setTopic_title(json.optString("topic_title"));

			target.setTarget(json.optJSONObject("target"));
		}
		return target;
	}


	public static void parseUserVideoList(JSONObject json, List<UserVideoData> list) throws JSONException {
		if (json == null) {
			return;
		}
		// Reads the "videos" array and appends one UserVideoData per entry with a non-empty
		// target_type.
		JSONArray videos = json.getJSONArray("videos");
		if (videos == null) {
			return;
		}
        for (int i = 0; i < videos.length(); i++) {
            UserVideoData target = parseUserVideo(videos.getJSONObject(i), null, new TargetType[]{TargetType.video,
                    TargetType.album,
                    TargetType.new_album, TargetType.post, TargetType.photos, TargetType.web, TargetType.live,
                    TargetType.shoot, TargetType.post_bar, TargetType.post_bar_v2,TargetType.group, TargetType.group_live,
                    TargetType.picture,
                    TargetType.content});
            if (target!=null) {
                list.add(target);
            }
        }
    }

    /**
     * Same shape as requestForm, but it uses httpGet and has no charset flag. Any exception is
     * logged, and the result falls back to {"state":600}.
     */
    public static JSONObject requestGet(String url, Map<String, String> params, Map<String, String> headers,
                                         boolean checkResponse) {
        JSONObject json = null;

        try {
            String jsonStr = HttpClientHelper.getInstance().httpGet(url, params, headers);
            json = parseJsonResponse(jsonStr);

            if(checkResponse) {
                handleResponseState(json);
            }

        } catch (Exception e) {
            LogUtil.error(e);
        }

        if(json == null) {
            json = new JSONObject();
            try {
                json.put("state", 600);
            } catch (Exception e){
                LogUtil.error(e);
            }
        }

        return json;
    }

    /**
     * Acts only when state is not 200. The message comes from the top-level msg, or from
     * data.error_msg when msg is absent. On 401, a logged-in user is logged out and a logout
     * LoginEvent is posted, and an empty message falls back to a fixed re-login prompt. Any
     * non-empty message is shown as a short toast. For example, {"state":401} with no msg toasts
     * the prompt, while {"state":500,"msg":"busy"} only toasts "busy".
     */
    public static void handleResponseState(JSONObject json) {
        if(json == null) {
            return;
        }

        try {
            int state = json.getInt("state");
            if(state != 200) {
                String errorMsg = "";

                if(json.has("msg")) {
                    errorMsg = json.getString("msg");
                } else if(json.has("data")) {
                    // getJSONObject throws when data is not an object. The catch then logs the
                    // exception, and neither the 401 handling nor the toast runs.
                    JSONObject data = json.getJSONObject("data");

                    if(data.has("error_msg")) {
                        errorMsg = data.getString("error_msg");
                    }
                }

                if(state == 401){
                    // When no one is logged in, logout and the event are skipped, but the toast
                    // below still appears.
                    if(isLoggedIn()) {
						logout2();
                        EventBus.getDefault().post(new LoginEvent("logout"));
                    }
                    if(ValidationUtils.isStringEmpty(errorMsg)) {
                        errorMsg = "登录失效，请重新登录!";
                    }
                }

                if(ValidationUtils.isStringNotEmpty(errorMsg)) {
                    ToastUtils2.showShortToast(errorMsg);
                }

            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

	public static int getWorkDraftNotice() {
	    // Read with default 0 under the same per-login key that setWorkDraftNotice writes.
	    return MyPreference.INSTANCE.getAttributeInt("work_draft_grid_item_notice" + getCurrentLogin(), 0);
	}

    /**
     * Clears UserSession first and then empties the shared map. The map object itself is kept, so
     * later lookups reuse it.
     */
    public static void clearUserCache() {
        syncUserToPreference(null);

        if (AppConstants.userCache != null) {
            AppConstants.userCache.clear();
        }
    }

    /**
     * checkResponseState calls this with the root of every state 200 reply, so the privilege and
     * vip keys are looked up on the reply's top level.
     */
    public static void saveUserPrivilegesAndVip(JSONObject userJson) throws JSONException{
        saveUserPrivilege(userJson);
        updateVipFromJson(userJson);
    }

	/**
	 * Copies the user into UserSession's scalar fields, replacing null values with "" or 0, and
	 * into its UserBean, reusing the existing bean when there is one. A null user resets every
	 * scalar and removes the bean.
	 */
	public static void syncUserToPreference(User user) {
		if(user != null) {
			UserSession.INSTANCE.setCachedDeviceId(user.getAtk() != null ? user.getAtk() : "");
			UserSession.INSTANCE.setLevel(user.getIdInServer() != null ? user.getIdInServer() : 0);
			UserSession.INSTANCE.setToken(user.getName() != null ? user.getName() : "");
			UserSession.INSTANCE.setNickname(user.getIcon() != null ? user.getIcon() : "");
			UserSession.INSTANCE.setAvatarUrl(user.getIconUrl() != null ? user.getIconUrl() : "");
			UserSession.INSTANCE.setPoints(user.getVip() != null ? user.getVip() : 0);
			UserSession.INSTANCE.setSessionId(user.getGender() != null ? user.getGender() : "");
			UserSession.INSTANCE.setPhone(user.getOpenId() != null ? user.getOpenId() : "");
			// An existing bean is updated in place and then set again, so any other fields it
			// holds survive the sync.
			UserBean userbean = UserSession.INSTANCE.getUser();
			if(userbean == null) {
				userbean = new UserBean();
			}
			userbean.atk = user.getAtk();
			userbean.id = user.getIdInServer();
			userbean.name = user.getName();
			userbean.icon = user.getIcon();
			userbean.icon_url = user.getIconUrl();
			userbean.open_id = user.getOpenId();
			userbean.gender = user.getGender();
			UserSession.INSTANCE.setUser(userbean);
		} else {
			UserSession.INSTANCE.setCachedDeviceId("");
			UserSession.INSTANCE.setLevel(0);
			UserSession.INSTANCE.setToken("");
			UserSession.INSTANCE.setNickname("");
			UserSession.INSTANCE.setAvatarUrl("");
			UserSession.INSTANCE.setPoints(0);
			UserSession.INSTANCE.setSessionId("");
			UserSession.INSTANCE.setPhone("");
			UserSession.INSTANCE.setUser(null);
		}
	}

    /**
     * Writes each limit from the privilege object as a string to DataStoreDao, under a key
     * suffixed with the logged-in user's id; for user 42, album_photos_limit is stored under
     * "album_photos_limit42". It does nothing when the JSON has no privilege key. The
     * SlidePrivilegeHandler cache is reset after all writes.
     */
    public static void saveUserPrivilege(JSONObject userJson) throws  JSONException{
        if(userJson.has("privilege")) {
            // getCurrentUserId resolves the user through the cache or the database; with no login,
            // every key ends in 0.
            Integer userId = getCurrentUserId();
            JSONObject privilegeJson = userJson.getJSONObject("privilege");
            DataStoreDao.getInstance() .save("create_video_second_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "create_video_second_limit"));
			DataStoreDao.getInstance() .save("share_video_second_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "share_video_second_limit"));
            DataStoreDao.getInstance() .save("ssvip_create_video_second_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "ssvip_create_video_second_limit"));
            DataStoreDao.getInstance() .save("ssvip_share_video_second_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "ssvip_share_video_second_limit"));
            DataStoreDao.getInstance() .save("album_photos_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "album_photos_limit"));
            DataStoreDao.getInstance() .save("shoot_video_min_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "shoot_video_min_limit"));
            DataStoreDao.getInstance() .save("shoot_video_max_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "shoot_video_max_limit"));

            DataStoreDao.getInstance() .save("album_new_assets_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "album_new_assets_limit"));
            DataStoreDao.getInstance() .save("album_new_video_min_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "album_new_video_min_limit"));
            DataStoreDao.getInstance() .save("album_new_video_max_limit" + userId, "" + OrmliteUtils.getInteger(privilegeJson, "album_new_video_max_limit"));

            // 0 means unset: fall back to 60 / 300
            int tmpMattingVideoCutLimit = OrmliteUtils.getInteger(privilegeJson, "matting_video_cut_limit");
            // For user 42, a value of 0 stores "60" under "matting_video_cut_limit42", while 90
            // stores "90". The ssvip value below works the same way with 300.
            DataStoreDao.getInstance().save("matting_video_cut_limit" + userId, "" + ((tmpMattingVideoCutLimit == 0) ? 60 : tmpMattingVideoCutLimit));

            int ssvipMattingVideoCutLimit = OrmliteUtils.getInteger(privilegeJson, "ssvip_matting_video_cut_limit");
            DataStoreDao.getInstance().save("ssvip_matting_video_cut_limit" + userId, "" + ((ssvipMattingVideoCutLimit == 0) ? 300 : ssvipMattingVideoCutLimit));

            SlidePrivilegeHandler.INS.resetCache();
        }
    }

	/**
	 * Writes to UserDao first. Only when the user's atk equals the current login is it also
	 * cached, with its local id restored, and synced to UserSession. The DAO result is returned in
	 * either case.
	 */
	public static boolean saveUser(User user) {
        boolean result = UserDao.getInstance() .createOrUpdate(user);

        String current_login = getCurrentLogin();

        if(ValidationUtils.isStringEmpty(current_login)) {
            return result;
        }

        if(current_login.equals(user.getAtk())) {
            cacheUser(current_login, user, true);
        }

        return result;
	}

    /**
     * Empty input becomes {"state":600}. Malformed JSON leaves json null, which checkResponseState
     * also turns into 600. Valid JSON is returned as parsed, after the state 200 side effects have
     * run.
     */
    public static JSONObject parseJsonResponse(String jsonStr) {
        JSONObject json = null;
        if(ValidationUtils.isStringEmpty(jsonStr)) {
            json = new JSONObject();
            try {
                json.put("state", 600);
            } catch (Exception e) {
                LogUtil.error(e);
            }

        } else {
            try {
                json = new JSONObject(jsonStr);
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }

        return checkResponseState(json);
    }

    /**
     * Fills the fields every Advertisement has on the object it is given and returns that object,
     * so the image and video parsers share this mapping.
     */
    public static Advertisement fillAdvertisement(Advertisement ad, JSONObject json) throws JSONException {
        ad.setId(OrmliteUtils.getInteger(json, "id"));
        ad.setTitle(OrmliteUtils.getString(json, "title"));
        ad.setUrl(OrmliteUtils.getString(json, "url"));
        ad.setLogoPath(OrmliteUtils.getString(json, "logo_path"));
        ad.setLogoEtag(OrmliteUtils.getString(json, "logo_etag"));
        ad.setLogoWidth(OrmliteUtils.getInteger(json, "logo_width"));
        ad.setLogoHeight(OrmliteUtils.getInteger(json, "logo_height"));
        ad.setTel(OrmliteUtils.getString(json, "tel"));
        ad.setTelInfo(OrmliteUtils.getString(json, "tel_info"));

        return ad;
    }

    /**
     * Never returns null. On state 200 it stores privileges and VIP from the reply's root. A
     * missing state key, or a failure while storing, is only logged, and the reply is returned
     * unchanged.
     */
    public static JSONObject checkResponseState(JSONObject json) {
        if(json == null) {
            json = new JSONObject();
            try {
                json.put("state", 600);
            } catch (Exception e) {
                LogUtil.error(e);
            }

            return json;
        }

        try {
            int state = json.getInt("state");
            if(state == 200) {
                saveUserPrivilegesAndVip(json);
            }
        } catch (Exception e){
            LogUtil.error(e);
        }
        return json;
    }

    /**
     * Returns null when fillAdvertisement throws JSONException; otherwise returns the filled image
     * ad.
     */
    public static AdvertisementImage parseAdvertisementImage(JSONObject json) {
        AdvertisementImage ad = new AdvertisementImage();
        try {
            fillAdvertisement(ad, json);

            return ad;
        } catch (JSONException e) {
            LogUtil.error(e);
        }

        return null;
    }

    /**
     * When the reply's root has a vip key and a current user can be resolved, copies vip onto that
     * user and saves it through saveUser, which also refreshes the cache and UserSession when the
     * atk matches the login. Each successful reply that carries vip therefore causes a database
     * write.
     */
    public static void updateVipFromJson(JSONObject json) {
        if(json.has("vip")) {
            User user = getCurrentUser();
            if(user != null) {
                user.setVip(OrmliteUtils.getInteger(json, "vip"));
                saveUser(user);
            }
        }
    }

    /**
     * Adds the mp4 path and etag to the shared advertisement fields, and returns null on
     * JSONException.
     */
    public static AdvertisementVideo parseAdvertisementVideo(JSONObject json) {
        AdvertisementVideo ad = new AdvertisementVideo();
        try {
            fillAdvertisement(ad, json);

            ad.setMp4Path(OrmliteUtils.getString(json, "mp4_path"));
            ad.setMp4Etag(OrmliteUtils.getString(json, "mp4_etag"));

            return ad;
        } catch (JSONException e) {
            LogUtil.error(e);
        }

        return null;
    }

	/**
	 * Requires both a non-empty stored login and a user that can be resolved from the cache or the
	 * database. The getCurrentUser call may query UserDao, and it clears UserSession when that
	 * user is missing.
	 */
	public static boolean isLoggedIn() {
        String current = getCurrentLogin();
        return ValidationUtils.isStringNotEmpty(current) && getCurrentUser() != null;
	}

	public static Album parseAlbumFromObject(JSONObject json) throws JSONException{
        // Always creates a new album and keeps no category, since catId is null.
        return fillAlbum(json, null, null);
    }

	/**
	 * Applies the same decoding and three checks as parseColorUserInfo; fetchColorUsers maps its
	 * replies through this method.
	 */
	public static ColorUserInfo parseColorUserInfoV3(okhttp3.ResponseBody responseBody) throws Exception {
		String res = responseBody.string();

		LogUtil.info("ServerHandler", "getUserInfoV3,RequestManager,getUserInfoV3,map,res = " + res);

		BaseResponse<ColorUserInfo> baseResponse = JsonUtil.fromJson(res, new TypeToken<BaseResponse<ColorUserInfo>>() {}.getType());
		if (null == baseResponse) {
			throw new RuntimeException("服务器错误请稍后再重试");
		} else if (baseResponse.state != 200) {
			throw new RuntimeException("服务器错误请稍后再重试");
		} else if (null == baseResponse.data) {
			throw new RuntimeException("服务器错误请稍后再重试");
		} else {
			ColorUserInfo reportBeanList = baseResponse.data;
			return reportBeanList;
		}
	}
}
