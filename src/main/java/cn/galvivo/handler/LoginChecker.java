package cn.galvivo.handler;

import java.util.List;

import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Video;

/**
 * Minimal copy (grid part) of the login part's LoginChecker, with only what the works grids call:
 * who is signed in (ApiHandler's current login) and the signed-in user's works on the server
 * (ApiHandler). The login part's full class replaces this one; its members below go along.
 */
public class LoginChecker {

    public static boolean isLoggedIn() {
        return ApiHandler.isLogin();
    }

    /** The signed-in user's id on the server, 0 when nobody is signed in. */
    public static Integer getUserId() {
        return ApiHandler.getUserId();
    }

    public static List<Video> getLikedVideos(Integer userId, String seq, int count) {
        return ApiHandler.fetchLikedVideos(userId, seq, count);
    }

    public static List<Video> fetchSharedVideos(Integer userId, String seq, int count) {
        return ApiHandler.fetchSharedVideos(userId, seq, count);
    }

    public static List<Album> fetchSharedAlbums(Integer userId, String seq, int count) {
        return ApiHandler.fetchSharedAlbums(userId, seq, count);
    }

    public static boolean deleteSharedVideo(Video video) {
        return ApiHandler.deleteShared(video);
    }

    public static boolean deleteSharedAlbum(Album album) {
        return ApiHandler.deleteShared(album);
    }

    public static boolean favorite(Integer videoId, boolean fav, String catId, String from) {
        return ApiHandler.favorite(videoId, fav, catId, from);
    }
}
