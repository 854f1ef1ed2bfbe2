package cn.galvivo.ormlite.model;

/**
 * The AI tips of a video ("ai_tips"), parsed by ServerHandler.parseVideo.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class AITips implements java.io.Serializable {
    /** The tag picture shown over an AI-made picture (the old-photo compare view). */
    public String icon_url;
    /** The tip's own icon and title, shown over the photos' preview (PhotoMultiPreviewActivity). */
    public String tip_icon_url;
    public String title;
    /** Where a tap on the tip's icon leads (the topic post page's AI tip). */
    public java.util.Map<?, ?> route;
}
