// Part of the stand-in for the app's backend server, which cannot be had here: the home tab's pages.
// The group page (GET /v11/station/group): on its first page the groups the signed-in user is a
// member of ("my_groups", with how many) and the groups with most members ("hot_groups"), from the
// groups FindEndpoints keeps; every page holds the works the stand-in keeps, a page at a time, each
// marked with the page to ask for next. The recommended feeds (GET /v11/station/recommend/feeds, the
// old friends' page and the recommend tab's sub-pages): the works, newest first, a page at a time, as
// feed items with their maker, likes and the route that opens them. handle() returns null for every
// other path. The recommend page's sub-tabs (GET /v11/station/recommend/tabs; the feeds of a
// "video" or "album" tab hold only works of that kind, each with its maker on the work too) and its
// floating icon (/v11/station/recommend/float_icon: none held).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> users;
    private final Set<String> likes;    // "userId:post:id"
    private final FindEndpoints find;

    public HomeEndpoints(Object lock, Map<Integer, JsonObject> posts, Map<Integer, JsonObject> users, Set<String> likes, FindEndpoints find) {
        this.lock = lock;
        this.posts = posts;
        this.users = users;
        this.likes = likes;
        this.find = find;
    }

    /** The whole JSON answer for one of these paths (p: the query and form values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/v11/station/recommend/tabs")) return recommendTabs();
        if (path.equals("/v11/station/recommend/float_icon")) return ok(new JsonArray());  // the stand-in holds no floating icons
        if (!path.equals("/v11/station/group") && !path.equals("/v11/station/recommend/feeds")) {
            return null;
        }
        synchronized (lock) {
            int page = 0;
            try {
                page = Integer.parseInt(p.getOrDefault("page", "0"));
            } catch (NumberFormatException e) {
                // page 0
            }
            if (path.equals("/v11/station/recommend/feeds")) {
                return ok(feeds(page, p.getOrDefault("type", ""), me));
            }
            JsonArray items = new JsonArray();
            if (page == 0) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject g : find.byMembers()) {
                    if (me != null && FindEndpoints.members(g).contains(me)) mine.add(g);
                }
                if (!mine.isEmpty()) {
                    JsonObject section = groups("my_groups", mine);
                    section.addProperty("user_joined_count", mine.size());
                    items.add(section);
                }
                List<JsonObject> hot = find.byMembers();
                if (!hot.isEmpty()) items.add(groups("hot_groups", hot));
            }
            List<JsonObject> works = new ArrayList<>(posts.values());
            for (int i = page * FindEndpoints.PAGE; i < works.size() && i < (page + 1) * FindEndpoints.PAGE; i++) {
                JsonObject item = find.findItem(works.get(i), me);
                item.addProperty("page", page + 1);
                items.add(item);
            }
            return ok(items);
        }
    }

    /** A page of the works, newest first, as recommended feed items (type video or album: the works of that kind only). */
    private JsonArray feeds(int page, String type, Integer me) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            String kind = post.has("kind") ? post.get("kind").getAsString() : "video";
            if (!type.equals("video") && !type.equals("album") || type.equals(kind)) works.add(post);
        }
        Collections.reverse(works);
        JsonArray items = new JsonArray();
        for (int i = page * FindEndpoints.PAGE; i < works.size() && i < (page + 1) * FindEndpoints.PAGE; i++) {
            JsonObject post = works.get(i);
            int id = post.get("id").getAsInt();
            int likeCount = 0;
            for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
            JsonObject item = new JsonObject();
            item.addProperty("target_type", post.has("kind") ? post.get("kind").getAsString() : "video");
            item.addProperty("quan_id", id);
            item.addProperty("liked", me != null && likes.contains(me + ":post:" + id) ? 1 : 0);
            item.addProperty("like_count", likeCount);
            JsonObject author = users.get(post.get("user_id").getAsInt());
            if (author != null) {
                JsonObject u = new JsonObject();
                u.addProperty("id", author.get("user_id").getAsInt());
                u.addProperty("name", author.has("name") ? author.get("name").getAsString() : "");
                u.addProperty("icon_url", author.has("icon") ? author.get("icon").getAsString() : "");
                JsonObject route = new JsonObject();
                route.addProperty("page", "user");
                JsonObject data = new JsonObject();
                data.addProperty("id", author.get("user_id").getAsInt());
                route.add("data", data);
                u.add("route", route);
                item.add("user", u);
            }
            JsonObject target = new JsonObject();
            target.addProperty("id", id);
            target.addProperty("name", post.has("title") ? post.get("title").getAsString() : "");
            target.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
            target.addProperty("duration", post.has("duration") ? post.get("duration").getAsInt() : 0);
            target.addProperty("race", post.has("kind") ? post.get("kind").getAsString() : "video");
            target.addProperty("place", "hot_page");
            for (String k : new String[]{"honor_header", "honor_tail", "cover_play"}) if (post.has(k)) target.add(k, post.get(k));  // marked by HonorVideoEndpoints
            if (item.has("user")) target.add("user", item.get("user"));
            JsonObject route = new JsonObject();
            route.addProperty("page", "video");
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            data.addProperty("place", "hot_page");
            route.add("data", data);
            target.add("video_route", route);
            item.add("target", target);
            items.add(item);
        }
        return items;
    }

    /** The recommend page's sub-tabs: all works (the first), the videos, and the albums in two rows. */
    private static String recommendTabs() {
        JsonArray tabs = new JsonArray();
        String[][] given = {{"热门", "hot", "0"}, {"视频", "video", "0"}, {"相册", "album", "1"}};
        for (String[] t : given) {
            JsonObject tab = new JsonObject();
            tab.addProperty("name", t[0]);
            tab.addProperty("type", t[1]);
            tab.addProperty("layout", Integer.parseInt(t[2]));
            tabs.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("tabs", tabs);
        data.addProperty("selected_type", "hot");
        data.addProperty("is_show_sub_tab", 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static String ok(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static JsonObject groups(String type, List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject g : found) {
            JsonObject d = new JsonObject();
            d.addProperty("id", g.get("group_id").getAsString());
            d.addProperty("name", g.get("name").getAsString());
            d.addProperty("logo_url", g.has("icon_url") ? g.get("icon_url").getAsString() : "");
            d.addProperty("member_count", FindEndpoints.members(g).size());
            d.add("route", FindEndpoints.groupRoute(g));
            list.add(d);
        }
        JsonObject section = new JsonObject();
        section.addProperty("target_type", type);
        section.add("data", list);
        return section;
    }
}
