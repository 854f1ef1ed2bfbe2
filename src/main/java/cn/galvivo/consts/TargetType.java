package cn.galvivo.consts;

/**
 * Kinds of feed items the server sends: an item's "target_type" is one of these names, and the
 * feed parsers (ServerHandler.parseTarget) read its "target" by kind.
 */
public enum TargetType {
    video, album, new_album, shoot, photos, post, post_bar, post_bar_v2, user, web, live,
    group, group_live, picture, content, ad_image, ad_video, ad_motv
}
