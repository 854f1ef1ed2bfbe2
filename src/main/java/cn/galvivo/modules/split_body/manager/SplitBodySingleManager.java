/*
 * Holds the current split-body editing session as public fields on the singleton INS: the
 * background source, the body photo or video to cut out, sticker wrappers, audio, recording and MV
 * selections, volumes and identifiers. Other code writes these fields directly, and
 * SplitBodyRenderDataManager reads them to build its JSON. clear() returns most fields to their
 * start values. StickerWraper provides value equality, so wrappers can be compared and found in
 * collections.
 */
package cn.galvivo.modules.split_body.manager;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyStickerBean;
import cn.galvivo.modules.split_body.bean.SplitBodyUserData;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;


public enum SplitBodySingleManager {
    INS;
    // 背景素材
    public MediaInfo mBGMediaInfo;
    /**
     * 选用的背景模板
     */
    public SplitBodyBackgroundBean mBGTemplate;

    // 要抠的图片
    public MediaInfo mBodyMediaInfo;
    public String mBodyPhotoPath;
    public String mBodyPhotoEtag;
    public int mBodyPhotoWidth;
    public int mBodyPhotoHeight;
    /**
     * 贴纸信息
     */
    public StickerWraper mBodyStickerWraper;
    /**
     * 用于记录当前选择的表情
     */
    public LinkedList<StickerWraper> mCopyBodyList;

    /**
     * A value of 1 makes updateBackGround use the 9:16 configs, and any other value uses 16:9;
     * clear() leaves this field and mBgVolume unchanged.
     */
    public int mScreenSize = 1;//使用竖屏的分辨率
    /**
     * Truncated to int when written as mp4_duration and as each sticker's end.
     */
    public float mDuration = 10;
    public int mHd = 10;

    //------------------*背景音放置*------------------
    public List<RecordBean> mRecordBeanList;

    public List<LocalAudioJSONBean> mAudioBeanList;

    // 贴纸相关
    public LinkedList<SplitBodySingleManager.StickerWraper> mStickerWraperList;


    public float mRecordVolume = 0.5f;
    public float mVideoVolume = 0.5f;

    public boolean mOpenOriginalSound = true;//控制选中的人物是否有声音

    public float mBgVolume = 1f;
    public float mSegmentVolume = 1f;


    //------------------*单曲放置*------------------
    public MusicNetBeanResponse.MusicBean mvMusicBean;
    /**
     * Read as the mv config only inside updateMv, which runs only when mvMusicBean is set.
     */
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv_data;

    public String mTopicId;
    public String mTemplateId;

    public String mPlace;

    /**
     * Resets editing state; the signed-in user's id and token stay. mScreenSize,
     * mBgVolume and mPlace's siblings keep their values except as listed, and the record volume
     * resets to 0 rather than its initial 0.5.
     */
    public void clear(){
        mBGMediaInfo = null;
        mBGTemplate = null;
        mBodyMediaInfo = null;
        mBodyPhotoPath = null;
        mBodyPhotoEtag = null;
        mBodyPhotoWidth = 0;
        mBodyPhotoHeight = 0;
        mBodyStickerWraper = null;
        // Clearing both the chosen wrapper and the copy list makes updateSegment pick again from
        // whatever copy list is set next.
        mCopyBodyList = null;
        mDuration = 10;
        mHd = 10;
        mStickerWraperList = null;
        mAudioBeanList = null;
        mRecordBeanList = null;
        // SplitBodyRenderDataManager.updateRecordList turns this 0 back into 0.5 whenever records
        // are present.
        mRecordVolume = 0f;
        mVideoVolume = 0.5f;
        mSegmentVolume = 1f;
        mOpenOriginalSound = true;
        mvMusicBean = null;
        mv_data = null;
        mTopicId = null;
        mPlace = null;
        mTemplateId = null;
    }

    public static class BodyWraper {
        public String path;
        public float start;
        public float end = -1;
        public SplitBodyUserData.District district;
        public float[] matrixArray;
    }

    /**
     * Equality covers stickerBean, district, the matrix contents, start and end, and hashCode
     * hashes the same fields, so equal wrappers share a hash.
     */
    public static class StickerWraper {
        public SplitBodyStickerBean stickerBean;
        /**
         * Initialized so that a new wrapper always has a district; updateSegment still checks for
         * null because the field can be reassigned.
         */
        public SplitBodyUserData.District district = new SplitBodyUserData.District();
        public float[] matrixArray;
        public float start;
        public float end = -1;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            StickerWraper that = (StickerWraper) o;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, and
            // Arrays.equals compares the matrices element by element.
            return Float.compare(that.start, start) == 0 &&
                    Float.compare(that.end, end) == 0 &&
                    Objects.equals(stickerBean, that.stickerBean) &&
                    Objects.equals(district, that.district) &&
                    Arrays.equals(matrixArray, that.matrixArray);
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(stickerBean, district, start, end);
            result = 31 * result + Arrays.hashCode(matrixArray);
            return result;
        }

        @Override
        public String toString() {
            return "StickerWraper{" +
                    "stickerBean=" + stickerBean +
                    ", district=" + district +
                    ", matrixArray=" + Arrays.toString(matrixArray) +
                    ", start=" + start +
                    ", end=" + end +
                    '}';
        }
    }

}
