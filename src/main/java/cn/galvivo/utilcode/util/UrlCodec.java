package cn.galvivo.utilcode.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL (form) encoding of text.
 */
public final class UrlCodec {

    /** Decodes %XX escapes (and '+' as a space) in the named charset. */
    public static String decode(String text, String charset) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, charset);
    }
}
