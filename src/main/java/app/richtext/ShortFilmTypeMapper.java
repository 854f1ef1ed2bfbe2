/*
 * Maps a scenario type name to its directory name and its resource name, with "video" mapping to
 * "normal" and any unknown type to an empty string.
 */
package app.richtext;

public class ShortFilmTypeMapper {
    //type的限定值为：header, text, photo, video
    public static String getTypeDirName(String type) {
        // A null type throws NullPointerException, as any switch on a String does.
        switch (type) {
            case "header":
                return "head";
            case "text":
                return "text";
            case "photo":
                return "photo";
            case "video":
                return "normal";
        }
        return "";
    }

    public static String getTypeResourceName(String type) {
        switch (type) {
            case "header":
                return "short_film_head";
            case "text":
                return "short_film_text";
            case "photo":
                return "short_film_photo";
            case "video":
                return "short_film_normal";
        }
        return "";
    }
}
