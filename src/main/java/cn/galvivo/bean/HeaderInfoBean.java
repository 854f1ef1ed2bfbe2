package cn.galvivo.bean;

import java.util.Map;

/**
 * What a HEAD request to a media url answered: its status code and, when it succeeded, its
 * response headers by name.
 */
public class HeaderInfoBean {
    public int status_code;
    public Map<String, Object> header_info;
}
