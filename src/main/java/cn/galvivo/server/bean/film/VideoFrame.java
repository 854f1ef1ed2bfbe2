package cn.galvivo.server.bean.film;

import java.io.Serializable;
import java.util.List;

/** The positions of the photos in one video frame. */
public class VideoFrame implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Position> positions;

    public List<Position> getPositions() {
        return positions;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }
}
