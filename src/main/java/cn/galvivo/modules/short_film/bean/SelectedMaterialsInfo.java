/*
 * Holds the ids of selected materials as a list of strings.
 */
package cn.galvivo.modules.short_film.bean;

import java.util.List;

/**
 * 已选素材
 */
public class SelectedMaterialsInfo {
    public List<String>ids;

}
