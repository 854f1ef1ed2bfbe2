/*
 * One media folder with its cover image path and item count.
 */
package cn.galvivo.modules.album_new.model.bean;

import businessPresenter.ListItem;

public class MediaDirectoryInfo implements ListItem {
    public String bucket;
    public String imagePath;
    public int totalCount;
}
