// Part of the stand-in for the app's backend server, which cannot be had here: the home
// tab's strip as the server gives it (GET /common/home_tabs, HomeTabsManager.loadHomeTabs): the
// seed's "home_tabs" in order, a tab marked "signed_in" only for a signed-in user (the follow page
// lists the works of the users one follows), without that mark. A web tab's "web_url" that starts
// with "/" is made absolute on this server, whose /h5/home/NAME answers the seed's
// "home_web_pages" NAME as a small HTML page (its title and paragraphs).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

public class HomeTabsEndpoints {
    private final JsonArray tabs;
    private final JsonObject pages;
    private final Map<String, Integer> tokens;
    private final Object lock;
    private final Supplier<String> baseUrl;

    public static void install(HttpServer http, JsonObject seed, Map<String, Integer> tokens, Object lock, Supplier<String> baseUrl) {
        HomeTabsEndpoints e = new HomeTabsEndpoints(seed, tokens, lock, baseUrl);
        http.createContext("/common/home_tabs", e::tabs);
        http.createContext("/h5/home/", e::page);
    }

    HomeTabsEndpoints(JsonObject seed, Map<String, Integer> tokens, Object lock, Supplier<String> baseUrl) {
        this.tabs = seed.has("home_tabs") ? seed.getAsJsonArray("home_tabs") : new JsonArray();
        this.pages = seed.has("home_web_pages") ? seed.getAsJsonObject("home_web_pages") : new JsonObject();
        this.tokens = tokens;
        this.lock = lock;
        this.baseUrl = baseUrl;
    }

    /** The tabs this user sees, in the seed's order. */
    String homeTabs(Integer me) {
        JsonArray list = new JsonArray();
        for (JsonElement t : tabs) {
            JsonObject tab = t.getAsJsonObject().deepCopy();
            boolean signedInOnly = tab.has("signed_in") && tab.get("signed_in").getAsBoolean();
            tab.remove("signed_in");
            if (signedInOnly && me == null) continue;
            if (tab.has("web_url") && tab.get("web_url").getAsString().startsWith("/")) {
                tab.addProperty("web_url", baseUrl.get() + tab.get("web_url").getAsString());
            }
            list.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("tabs", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.add("data", data);
        return answer.toString();
    }

    private void tabs(HttpExchange ex) throws IOException {
        Integer me;
        synchronized (lock) {
            String t = token(ex);
            me = t == null ? null : tokens.get(t);
        }
        String text = homeTabs(me);
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + text);
        send(ex, 200, "application/json; charset=utf-8", text);
    }

    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/h5/home/".length());
        if (!pages.has(name)) {
            send(ex, 404, "text/plain; charset=utf-8", "no page " + name);
            return;
        }
        JsonObject p = pages.getAsJsonObject(name);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(p.get("title").getAsString())).append("</title></head><body><h1>")
                .append(escape(p.get("title").getAsString())).append("</h1>");
        for (JsonElement para : p.getAsJsonArray("paragraphs")) {
            html.append("<p>").append(escape(para.getAsString())).append("</p>");
        }
        html.append("</body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("token");
        if (t == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) t = auth.replaceFirst("(?i)^bearer\\s+", "");
        }
        String utk = ex.getRequestHeaders().getFirst("utk");  // the app's {"udid":..., "atk":...}
        if (t == null && utk != null && utk.startsWith("{")) {
            JsonElement atk = JsonParser.parseString(utk).getAsJsonObject().get("atk");
            t = atk == null ? null : atk.getAsString();
        }
        return t;
    }
}
