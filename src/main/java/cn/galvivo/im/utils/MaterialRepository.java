package cn.galvivo.im.utils;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.im.been.MaterialItem;

/**
 * The gif stickers the chat input's face panel offers. The app names no source of the sticker
 * list, so none are known: the panel stays empty (the emoji tab still works).
 */
public class MaterialRepository {
    private static final List<MaterialItem> materials = new ArrayList<>();

    public static List<MaterialItem> getMaterials() {
        return materials;
    }
}
