package cn.galvivo.im.utils;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.im.been.MaterialItem;

/**
 * The gif stickers the chat input's face panel offers. No file holds this class; written from
 * ChatInput. No file of the app names where the sticker list comes from, so none are known: the
 * panel stays empty (the emoji tab still works).
 */
public class MaterialRepository {
    private static final List<MaterialItem> materials = new ArrayList<>();

    public static List<MaterialItem> getMaterials() {
        return materials;
    }
}
