/*
 * Finds and purges works that carry a delete flag among the locally stored Video and Album rows.
 * findRubbish loads both tables, permanently removes flagged slides older than a week through
 * deleteSlide, and returns the more recent flagged ones whose project files still exist.
 * deleteSlides purges a chosen list with the same deleteSlide, deleting media, logo and project
 * files before the database row. It then reports the count to ClearListener.
 */
package app.community;

import android.content.Context;

import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import app.base.mvp.BasePresenter2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RubbishPresenter extends BasePresenter2 {

    public Context context;
    public ClearListener listener;

    public RubbishPresenter(Context context, ClearListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only slides that deleteSlide really removed are counted, and the listener is called after
     * each slide with the running total. For three slides where the second is unflagged, it
     * receives 1, 1, 2. An empty list only shows a toast.
     */
    public void deleteSlides(List<Slide> slides){
        if(ValidationUtils.isCollectionNotEmpty(slides)){
            int n = 0;
            for (Slide slide : slides) {
                if(deleteSlide(slide)){
                    n++;
                }
                if(listener != null){
                    listener.onClearFinish(n);
                }
            }
        }else
            ToastUtils2.showShortToast(context, "请选择要删除的作品");
    }

    /**
     * Nothing is removed and false is returned unless the delete flag is set. Derived paths swap
     * .mp4 for the sibling extension, so /w/a.mp4 also deletes /w/a.json and /w/a.ser.
     * String.replace changes every .mp4 in the path, not only the suffix.
     */
    public boolean deleteSlide(Slide slide){
        if (slide instanceof Video) {
            if (slide.getDeleteFlag()) {
                LogUtil.debug("RubbishPresenter", "clearRubbish111, slide.getMp4Path() = " + slide.getMp4Path() + ", slide.getRace() = " + slide.getRace());
                // 删除json、ser文件
                if ("new_album".equals(slide.getRace()) || "album".equals(slide.getRace())) {
                    deleteFile(((Video) slide).getConfigPath());
                    deleteFile(slide.getMp4Path().replace(".mp4", ".json"));
                    deleteFile(slide.getMp4Path().replace(".mp4", ".ser"));
                } else if ("video".equals(slide.getRace())) {
                    deleteFile(((Video) slide).getConfigPath());
                    deleteFile(slide.getMp4Path().replace(".mp4", ".json"));
                    deleteFile(slide.getMp4Path().replace(".mp4", ".ser"));
                }
                // Every flagged Video reaches this point whatever its race, so a Video of any
                // other race loses only its mp4 and logo, plus its row.
                deleteFile(slide.getMp4Path());
                deleteFile(slide.getLogoPath());
                VideoDao.getInstance().delete((Video) slide);
                return true;
            }
        } else if (slide instanceof Album) {
            if (slide.getDeleteFlag()) {
                LogUtil.debug("RubbishPresenter", "clearRubbish222, slide.getMp4Path() = " + slide.getMp4Path() + ", slide.getRace() = " + slide.getRace());
                deleteFile(slide.getMp4Path().replace(".mp4", ".json"));
                deleteFile(slide.getMp4Path().replace(".mp4", ".ser"));
                deleteFile(slide.getMp4Path());
                deleteFile(slide.getLogoPath());
                AlbumDao.getInstance().delete((Album) slide);
                return true;
            }
        }
        return false;
    }

    public void deleteFile(String fileName) {
        // A missing file is skipped, and the result of File.delete is not checked, so deleteSlide
        // still returns true after a failed delete.
        File file = new File(FilePathUtil.stripBasePrefix(fileName));
        if (file.exists()) {
            file.delete();
        }
    }

    public List<Slide> findRubbish(){
        //查找标记为删除的作品：
        //删除时间超过一周（7*24*60*60*1000=604800000毫秒=七天）的直接清理，其余文件仍有效的返回
        List<Slide> allSlides = new ArrayList<Slide>();
        List<Slide> rubbishSlides = new ArrayList<Slide>();
        List<Video> videos = VideoDao.getInstance().findAll();
        allSlides.addAll(videos);
        List<Album> albums = AlbumDao.getInstance().findAll();
        allSlides.addAll(albums);
        for (Slide slide : allSlides) {
            if(!slide.getDeleteFlag()){

            }else{
                // A slide flagged eight days ago has an elapsed time of 691200000 ms, above the
                // limit, so it is purged and not returned. One flagged six days ago falls through
                // to the file checks.
                if((System.currentTimeMillis()-slide.getDeleteAt().getTime())>604800000){
                    deleteSlide(slide);
                    continue;
                }
                // Only Video instances can be returned, because both race branches require one.
                // Flagged Album objects and slides of other races are neither returned nor purged
                // here while under a week old.
                if ("new_album".equals(slide.getRace()) || "album".equals(slide.getRace())) {
                    String jsonPath = null;
                    if(slide instanceof Video){
                        jsonPath = ((Video) slide).getConfigPath();
                        jsonPath = FilePathUtil.resolvePath(jsonPath);
                        // A config path that does not end in .json, or is not a valid file, is
                        // replaced by the json beside the mp4.
                        if(!jsonPath.endsWith(".json") || !FileUtil.isValidFile(jsonPath)){
                            jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                        }
                        String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));
                        // The slide is returned when either the json or the ser file is valid;
                        // with neither, it is left out but stays in the database.
                        if ((!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath))) {
                        } else {
                            rubbishSlides.add(slide);
                        }
                    }
                } else if ("video".equals(slide.getRace())) {
                    if(slide instanceof Video){
                        String jsonPath = ((Video) slide).getConfigPath();
                        jsonPath = FilePathUtil.resolvePath(jsonPath);
                        if(!jsonPath.endsWith(".json") || !FileUtil.isValidFile(jsonPath)){
                            jsonPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".json"));
                        }
                        String serPath = FilePathUtil.resolvePath(slide.getMp4Path().replace(".mp4", ".ser"));
                        if ((!FileUtil.isValidFile(jsonPath) && !FileUtil.isValidFile(serPath))) {
                        } else {
                            rubbishSlides.add(slide);
                        }
                    }
                }
            }
        }
        return rubbishSlides;
    }

    public interface ClearListener{
        void onClearFinish(int n);
    }
}
