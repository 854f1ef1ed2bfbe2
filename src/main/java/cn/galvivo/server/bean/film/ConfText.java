/*
 * Carries one text box's layout as serializable data with a fixed serialVersionUID. Apart from id,
 * the fields have getters only, so they are filled by whatever builds the object from data.
 */
package cn.galvivo.server.bean.film;

import java.io.Serializable;
import java.util.List;

import cn.galvivo.server.bean.film.parent.ResourceFile;

/** A text box of a config: size, alignment, font size, font file, the area it is written in and its floor and mask files. */
public class ConfText implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id can be set but has no getter in this class.
     */
    private Integer id;
    /**
     * Width, height, align and fontSize are boxed Integers, so an absent value stays null, and
     * unboxing it into an int throws NullPointerException.
     */
    private Integer width;
    private Integer height;
    private Integer align;
    private Integer fontSize;
    private ResourceFile font;
    private ResourceFile writingFloor;
    private ResourceFile writingMask;
    private Position district;
    private List<Position> districts;

    public void setId(Integer id) {
        this.id = id;
    }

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

    public ResourceFile getWritingFloor() {
        return writingFloor;
    }

    public ResourceFile getWritingMask() {
        return writingMask;
    }

    public Position getDistrict() {
        return district;
    }

    public List<Position> getDistricts() {
        return districts;
    }
}
