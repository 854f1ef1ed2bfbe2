/*
 * Parameter holder for cutting a video: input, output and frame-image paths, target width, height
 * and frame rate, a start and end time, an audio flag and a transform matrix.
 */
package cn.galvivo.modules.album_new.model.bean;

import android.graphics.Matrix;

public class VideoCropBean {
    public String inPath;   //输入文件路径
    public String outPath;  //输出文件路径
    public String thumbPath; //截取其中一帧图片输出路径
    public int targetWidth;
    public int targetHeight;
    public int targetRrameRate;
    public float startTime;
    public float endTime;
    public boolean audio;
    public Matrix matrix;
    public boolean forHead;
}
