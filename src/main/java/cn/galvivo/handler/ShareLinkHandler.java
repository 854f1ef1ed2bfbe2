package cn.galvivo.handler;

import android.content.Context;
import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.galvivo.bean.OutShare;
import cn.galvivo.callback.ActionCallback;

/**
 * Reads a pasted link for the web-page share (OutShareAdapterActivity): the first http(s) address in
 * a text, and the page's title and picture from the server (ApiHandler.parseOutShareLink).
 */
public class ShareLinkHandler {
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private final Context context;

    public ShareLinkHandler(Context context) {
        this.context = context;
    }

    /** The first web address in the text, null when it holds none. */
    public static String extractUrl(String text) {
        Matcher matcher = URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Parses the page the text links to off the main thread; callback.onCallback gets the OutShare
     * (its url set), or nothing when the page could not be read. extra is the older API's option.
     */
    public void parseLink(final String text, Object extra, final ActionCallback callback) {
        new AsyncTask<Void, Void, OutShare>() {
            @Override
            protected OutShare doInBackground(Void... params) {
                String url = extractUrl(text);
                OutShare share = url == null ? null : ApiHandler.parseOutShareLink(url);
                if (share != null) {
                    share.setUrl(url);
                }
                return share;
            }

            @Override
            protected void onPostExecute(OutShare share) {
                if (share != null) {
                    callback.onCallback(share);
                } else {
                    callback.onCallback();
                }
            }
        }.execute();
    }
}
