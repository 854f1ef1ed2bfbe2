/*
 * Clears slide-related caches and assigns photo effects for slides. getRandomPhotoEffectList
 * builds one effect per allowed album photo: it draws a number from 0 to 99, picks the effect
 * whose [min, max) range holds it, then cycles through that effect's parameter values in turn.
 * clearRandomEffectsForColorful removes any effects set on colorful templates.
 */
package cn.galvivo.handler;

import cn.galvivo.bean.config.EffectConfig;
import cn.galvivo.bean.config.PhotoEffectConfig;
import cn.galvivo.bean.config.TemplateBase;
import cn.galvivo.bean.config.TemplateColorful;
import cn.galvivo.cache.SlideResTempCache;
import cn.galvivo.helper.AsynImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public enum SlideCacheHandler {
    INS;
    
    public void clearAllCache() {
        SlideResTempCache.INS.clearAllCache();
        AsynImageLoader.INS.clearAndCancelMemCache();
        LoadImageHandler.INS.clearImageLoaderCache();
    }

    /**
     * 为用户所选图片随机添加效果
     */
    public List<PhotoEffectConfig> getRandomPhotoEffectList(List<EffectConfig> effectList) {
        // Returns null for a null or empty effect list; otherwise the list has exactly
        // getAlbumPhotoCount entries. The Random is seeded with the current time.
        List<PhotoEffectConfig> photoEffectList = null;
        if (effectList != null && effectList.size() > 0) {
            photoEffectList = new ArrayList<PhotoEffectConfig>();
            Random random = new Random(System.currentTimeMillis());

            // One round-robin position per effect type, shared by all photos of this call, so
            // repeated draws of the same effect step through its parameters and wrap back to the
            // first.
            int moveIdx = 0;
            int zoomIdx = 0;
            int fastZoomIdx = 0;
            int rotateIdx = 0;

            for (int i = 0; i < SlidePrivilegeHandler.INS.getAlbumPhotoCount(); i++) {
                PhotoEffectConfig photoEffect = new PhotoEffectConfig();
                // Default kept when no range contains the draw: zoom with zoomOut.
                photoEffect.setEffectId(PhotoEffectConfig.PhotoEffectID.zoom);
                photoEffect.setEffectParam(PhotoEffectConfig.PhotoEffectParamZoom.zoomOut);

                // Example with move [0, 50) and zoom [50, 100): a draw of 73 picks zoom, the first
                // such photo gets the first PhotoEffectParamZoom value, the next zoom photo the
                // second, and so on. Ranges are checked in list order and the first match wins, so
                // overlaps favor earlier entries.
                int randomJishu = random.nextInt(100);
                for (EffectConfig effect : effectList){
                    if (randomJishu >= effect.getMin() && randomJishu < effect.getMax()){
                        // valueOf throws IllegalArgumentException if the id is not the name of a
                        // PhotoEffectID constant.
                        PhotoEffectConfig.PhotoEffectID id = PhotoEffectConfig.PhotoEffectID.valueOf(effect.getId());
                        photoEffect.setEffectId(id);

                        Enum[] arrays = null;
                        int index = 0;

                        switch (id) {
                            case zoom:
                                arrays = PhotoEffectConfig.PhotoEffectParamZoom.values();
                                index = zoomIdx;
                                if (++zoomIdx >= arrays.length){
                                    zoomIdx = 0;
                                }
                                break;
                            case fastzoom:
                                arrays = PhotoEffectConfig.PhotoEffectParamFastZoom.values();
                                index = fastZoomIdx;
                                if (++fastZoomIdx >= arrays.length) {
                                    fastZoomIdx = 0;
                                }
                                break;
                            case move:
                                arrays = PhotoEffectConfig.PhotoEffectMoveParam.values();
                                index = moveIdx;
                                if (++moveIdx >= arrays.length) {
                                    moveIdx = 0;
                                }
                                break;
                            case rotate:
                                arrays = PhotoEffectConfig.PhotoEffectParamRotate.values();
                                index = rotateIdx;
                                if (++rotateIdx >= arrays.length) {
                                    rotateIdx = 0;
                                }
                                break;
                            // Any other id keeps the zoomOut parameter set above, because arrays
                            // stays null.
                            default:
                                break;
                        }
                        if (arrays != null && arrays.length > 0) {
                            photoEffect.setEffectParam((PhotoEffectConfig.PhotoEffectParam) arrays[index]);
                        }
                        break;
                    }
                }

                photoEffectList.add(photoEffect);
            }


        }
        return photoEffectList;
    }

    /**
     * 为colorful模板清除随机添加的特效
     */
    public void clearRandomEffectsForColorful(List<? extends TemplateBase> templateList) {
        // Only TemplateColorful items are changed; other types and null entries are skipped.
        if (templateList != null && templateList.size() > 0) {
            for (TemplateBase temp : templateList) {
                if (temp != null && temp instanceof TemplateColorful) {
                    TemplateColorful orz = (TemplateColorful) temp;
                    orz.setPhotoEffects(null);
                }
            }
        }
    }

}
