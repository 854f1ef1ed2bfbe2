package cn.galvivo.server.bean.film;

import java.util.List;

import cn.galvivo.bean.Photo;
import cn.galvivo.server.bean.film.parent.Conf;

/** A photo-frame config: its frames, the template's photo slots and how many photos it takes. */
public class Pfconf extends Conf {
    private static final long serialVersionUID = 1L;

    private int frameType;
    private int pfPhotoMax;
    private List<PhotoFrame> photoFrames;
    private List<PfPhoto> pfPhotos;

    public int getFrameType() {
        return frameType;
    }

    public int getPfPhotoMax() {
        return pfPhotoMax;
    }

    public List<PhotoFrame> getPhotoFrames() {
        return photoFrames;
    }

    public List<PfPhoto> getPfPhotos() {
        return pfPhotos;
    }
}
