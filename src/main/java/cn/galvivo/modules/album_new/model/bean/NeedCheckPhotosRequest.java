/*
 * Request body carrying a list of source file etags.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.util.List;

public class NeedCheckPhotosRequest {

    public List<String> source_etag;
}
