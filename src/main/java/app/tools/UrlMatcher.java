/*
 * Returns the first http or https URL in the text, up to the next whitespace, or null when there
 * is none.
 */
package app.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlMatcher {

    public static String findUrl(String content) {
        return findFirstMatch(content, "https?:\\/\\/[^\\s]+");
    }
    public static String findFirstMatch(String content, String pattern) {
        Pattern urlpatten = Pattern.compile(pattern);
        Matcher m = urlpatten.matcher(content);
        if(m.find()){
            return m.group();
        }
        return null;
    }
}
