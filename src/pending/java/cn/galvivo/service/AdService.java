/*
 * Synchronises advertisement videos from the server into the local database and makes sure their
 * logo and MP4 files are on disk. A worker thread first merges the fetched list by id, marking a
 * row undownloaded when it is new or its file paths changed. It then walks every stored row that
 * is still undownloaded and marks it downloaded only when both of its files pass checkFile.
 */
package cn.galvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.dao.AdvertisementDao;
import cn.galvivo.ormlite.model.AdvertisementVideo;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.FileHashUtil;

import com.galmelix.zhang.gles20.utils.ListUtils;

import java.io.File;
import java.util.List;

public class AdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The network and database calls run off the thread that calls onCreate, which is the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                List<AdvertisementVideo> advertisementVideos = ApiHandler.getAdvertisements();
                if (ListUtils.isNotEmpty(advertisementVideos)) {
                    for (AdvertisementVideo newAdvertisement : advertisementVideos) {
                        AdvertisementVideo oldAdvertisement = AdvertisementDao.getInstance().queryForId(newAdvertisement.getId());
                        if (oldAdvertisement != null) {
                            // A changed logo or MP4 path means the stored files no longer match,
                            // so the row must be fetched again.
                            if (!oldAdvertisement.getLogoPath().equals(newAdvertisement.getLogoPath()) ||
                                    !oldAdvertisement.getMp4Path().equals(newAdvertisement.getMp4Path())) {
                                oldAdvertisement.setDownloaded(false);
                            }
                            // Copying onto the stored row keeps its id and its downloaded flag,
                            // which copyAdFields does not touch.
                            copyAdFields(newAdvertisement, oldAdvertisement);
                            AdvertisementDao.getInstance().update(oldAdvertisement);
                        } else {
                            newAdvertisement.setDownloaded(false);
                            AdvertisementDao.getInstance().create(newAdvertisement);
                        }
                    }
                }

                // Covers all stored rows, including ones absent from this response or left
                // undownloaded by an earlier run.
                List<AdvertisementVideo> advertisementVideoList = AdvertisementDao.getInstance().findAll();
                if (ListUtils.isNotEmpty(advertisementVideoList)) {
                    for (AdvertisementVideo advertisementVideo : advertisementVideoList) {
                        // Short-circuit order: the MP4 is checked only after the logo passes.
                        if (!advertisementVideo.getDownloaded() &&
                                checkFile(advertisementVideo.getLogoPath(), advertisementVideo.getLogoEtag()) &&
                                checkFile(advertisementVideo.getMp4Path(), advertisementVideo.getMp4Etag())) {
                            advertisementVideo.setDownloaded(true);
                            AdvertisementDao.getInstance().update(advertisementVideo);
                        }
                    }
                }


            }

            private boolean checkFile(String path, String etag) {
                File file = new File(PathConsts.downloadPath + path);
                // A present file whose hash equals the etag counts as valid; otherwise the object
                // is downloaded, and a return of 1 counts as success.
                return (file.exists() && FileHashUtil.computeHash(PathConsts.downloadPath + path).equals(etag)) ||
                        CloudAdapter.INSTANCE.downloadObject(path, PathConsts.downloadPath + path) == 1;
            }

            private void copyAdFields(AdvertisementVideo source, AdvertisementVideo target) {
                target.setLogoPath(source.getLogoPath());
                target.setLogoEtag(source.getLogoEtag());
                target.setLogoWidth(source.getLogoWidth());
                target.setLogoHeight(source.getLogoHeight());
                target.setTel(source.getTel());
                target.setUrl(source.getUrl());
                target.setTitle(source.getTitle());
                target.setMp4Path(source.getMp4Path());
                target.setMp4Etag(source.getMp4Etag());
            }
        }.start();
    }
}
