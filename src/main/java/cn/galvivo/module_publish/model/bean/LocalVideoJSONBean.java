/*
 * Serializable record of one local video clip's edit settings. It holds the source path, the trim
 * window from start to end, a crop rectangle, rotation, filter, volume, size and bit rate, plus
 * the etag and material identifiers.
 */
package cn.galvivo.module_publish.model.bean;

import java.io.Serializable;

public class LocalVideoJSONBean implements Serializable{

    public String path;             //文件路径
    public float start;             //开始时间
    public float end;               //结束时间
    public Rect rect;               //裁剪框
    public float rotate;            //旋转角度
    public String filter;           //特效
    public float volume;            //音量
    public String scene_id;
    public String md5;

    public int videoWidth;  //视频宽和高
    public int videoHeight; //同上
    public int bit_rate;

    public String etag;

    public long material_id;
    public String material_code;
    public String material_user_name_zh;
    public String material_user_name_en;

    /**
     * Crop box given as an integer origin x, y with width w and height h. toString prints all four
     * fields.
     */
    public static class Rect implements Serializable {
        public int x;
        public int y;
        public int w;
        public int h;

        @Override
        public String toString() {
            return "Rect{" +
                    "x=" + x +
                    ", y=" + y +
                    ", w=" + w +
                    ", h=" + h +
                    '}';
        }
    }
}
