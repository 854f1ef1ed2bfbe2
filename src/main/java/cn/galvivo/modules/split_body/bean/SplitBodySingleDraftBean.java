/*
 * Snapshot of the single-body editing state held by SplitBodySingleManager.INS, used as a draft.
 * The constructor copies each field out of the singleton when it runs, and setSplitBodySingle
 * writes the same fields back. Saving therefore means constructing a draft, and restoring means
 * calling setSplitBodySingle. Both directions assign references, so lists, media infos and beans
 * stay shared with the manager rather than copied, and editing them after the snapshot also
 * changes the draft. mBodyMediaInfo serves video bodies, and the mBodyPhoto fields serve photo
 * bodies.
 */
package cn.galvivo.modules.split_body.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 人体剪影单独数据方面草稿
 */
public class SplitBodySingleDraftBean {
    public int mScreenSize;
    public MediaInfo mBGMediaInfo;  //背景
    public SplitBodyBackgroundBean mBGTemplate;

    // 视频模式字段
    public MediaInfo mBodyMediaInfo;
    // 照片模式字段
    public String mBodyPhotoPath;
    public String mBodyPhotoEtag;
    public int mBodyPhotoWidth;
    public int mBodyPhotoHeight;

    public SplitBodySingleManager.StickerWraper mBodyStickerWraper;
    public LinkedList<SplitBodySingleManager.StickerWraper> mCopyBodyList;
    public int mDuration;
    public int mHd;
    public LinkedList<SplitBodySingleManager.StickerWraper> mStickerWraperList;  //贴纸
    public List<LocalAudioJSONBean> mAudioBeanList;
    public List<RecordBean> mRecordBeanList;     //录音列表
    public float mRecordVolume;     //录音音量
    public float mVideoVolume;     //视频音量
    public boolean mOpenOriginalSound; //原声
    public MusicNetBeanResponse.MusicBean mvMusicBean;
    public String mTopicId;
    public String mPlace;
    public String mTemplateId;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv_data;


    /**
     * Reads the manager at construction time, so a draft built before the manager is filled holds
     * its empty or default values.
     */
    public SplitBodySingleDraftBean() {
        SplitBodySingleManager manager = SplitBodySingleManager.INS;
        mScreenSize = manager.mScreenSize;
        mBGMediaInfo = manager.mBGMediaInfo;
        mBGTemplate = manager.mBGTemplate;
        mBodyMediaInfo = manager.mBodyMediaInfo;
        mBodyPhotoPath = manager.mBodyPhotoPath;
        mBodyPhotoEtag = manager.mBodyPhotoEtag;
        mBodyPhotoWidth = manager.mBodyPhotoWidth;
        mBodyPhotoHeight = manager.mBodyPhotoHeight;
        mBodyStickerWraper = manager.mBodyStickerWraper;
        mCopyBodyList = manager.mCopyBodyList;
        // The cast narrows the manager's duration to int, so any fraction or wider range is
        // dropped; writing it back stores that int.
        mDuration = (int) manager.mDuration;
        mHd = manager.mHd;
        mStickerWraperList = manager.mStickerWraperList;
        mAudioBeanList = manager.mAudioBeanList;
        mRecordBeanList = manager.mRecordBeanList;
        mVideoVolume = manager.mVideoVolume;
        mRecordVolume = manager.mRecordVolume;
        mOpenOriginalSound = manager.mOpenOriginalSound;
        mvMusicBean = manager.mvMusicBean;
        mv_data = manager.mv_data;
        mTopicId = manager.mTopicId;
        mPlace = manager.mPlace;
        mTemplateId = manager.mTemplateId;
    }

    /**
     * 数据回写给SplitBodySingleManager
     */
    public void setSplitBodySingle() {
        // Overwrites every copied field of the singleton, including with nulls the draft holds, so
        // the current editor state is replaced wholesale.
        SplitBodySingleManager manager = SplitBodySingleManager.INS;
        manager.mScreenSize = mScreenSize;
        manager.mBGMediaInfo = mBGMediaInfo;
        manager.mBGTemplate = mBGTemplate;
        manager.mBodyMediaInfo = mBodyMediaInfo;
        manager.mBodyPhotoPath = mBodyPhotoPath;
        manager.mBodyPhotoEtag = mBodyPhotoEtag;
        manager.mBodyPhotoWidth = mBodyPhotoWidth;
        manager.mBodyPhotoHeight = mBodyPhotoHeight;
        manager.mBodyStickerWraper = mBodyStickerWraper;
        // Hands the draft's own list instances to the manager, so later edits through the manager
        // also change this draft.
        manager.mCopyBodyList = mCopyBodyList;
        manager.mDuration = mDuration;
        manager.mHd = mHd;
        manager.mStickerWraperList = mStickerWraperList;
        manager.mAudioBeanList = mAudioBeanList;
        manager.mRecordBeanList = mRecordBeanList;
        manager.mRecordVolume = mRecordVolume;
        manager.mVideoVolume = mVideoVolume;
        manager.mOpenOriginalSound = mOpenOriginalSound;
        manager.mvMusicBean = mvMusicBean;
        manager.mv_data = mv_data;
        manager.mTopicId = mTopicId;
        manager.mPlace= mPlace;
        manager.mTemplateId = mTemplateId;
    }

    @Override
    public String toString() {
        // Omits mBodyPhotoEtag and mCopyBodyList; nested objects print through their own toString.
        return "SplitBodySingleDraftBean{" +
                "mScreenSize=" + mScreenSize +
                ", mBGMediaInfo=" + mBGMediaInfo +
                ", mBGTemplate=" + mBGTemplate +
                ", mBodyMediaInfo=" + mBodyMediaInfo +
                ", mBodyPhotoPath='" + mBodyPhotoPath + '\'' +
                ", mBodyPhotoWidth=" + mBodyPhotoWidth +
                ", mBodyPhotoHeight=" + mBodyPhotoHeight +
                ", mBodyStickerWraper=" + mBodyStickerWraper +
                ", mDuration=" + mDuration +
                ", mHd=" + mHd +
                ", mStickerWraperList=" + mStickerWraperList +
                ", mAudioBeanList=" + mAudioBeanList +
                ", mRecordBeanList=" + mRecordBeanList +
                ", mRecordVolume=" + mRecordVolume +
                ", mVideoVolume=" + mVideoVolume +
                ", mOpenOriginalSound=" + mOpenOriginalSound +
                ", mvMusicBean=" + mvMusicBean +
                ", mv_data=" + mv_data +
                ", mTopicId='" + mTopicId + "'" +
                ", mPlace ='" + mPlace +
                ", mPlace ='" + mTemplateId +
                '}';
    }
}
