/*
 * Pairs a film id with a recorded position.
 */
package cn.galvivo.modules.short_film.bean;

public class FilmDownloadHashBean {

    public long id; //影片id
    public int position;//记录位置
}
