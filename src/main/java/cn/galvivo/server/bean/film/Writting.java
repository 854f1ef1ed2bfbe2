package cn.galvivo.server.bean.film;

import java.io.Serializable;
import java.util.List;

import cn.galvivo.server.bean.film.parent.ResourceFile;

/** A text written on a cover: size, alignment, font size, font file and the area it is written in. */
public class Writting implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer width;
    private Integer height;
    private Integer align;
    private Integer fontSize;
    private ResourceFile font;
    private List<Position> districts;

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getAlign() {
        return align;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public ResourceFile getFont() {
        return font;
    }

    public List<Position> getDistricts() {
        return districts;
    }
}
