/*
 * Pairs a text special-effect value with a path, with no behaviour of its own.
 */
package cn.galvivo.modules.short_film.bean;

public class TextSpecialEffectBean {

    public String value;
    public String path;
}
