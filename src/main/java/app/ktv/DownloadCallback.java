/*
 * Handles the result of one lyric download request and carries the song's md5 and timing values
 * through to the disk write; a successful response is passed to a new thread running
 * WriteToDiskTask.
 */
package app.ktv;

import cn.galvivo.util.ToastUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadCallback implements Callback<ResponseBody> {
  public final KtvImHandler handler;
  public final String url;
  public final String md5;
  public final long playTime;
  public final long requestTime;
  public final int lyricOffset;
  public final int lyricPause;

  public DownloadCallback(
      KtvImHandler handler,
      String url,
      String md5,
      long playTime,
      long requestTime,
      int lyricOffset,
      int lyricPause) {
    this.handler = handler;
    this.url = url;
    this.md5 = md5;
    this.playTime = playTime;
    this.requestTime = requestTime;
    this.lyricOffset = lyricOffset;
    this.lyricPause = lyricPause;
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    // The downloading flag must be cleared on every failure, otherwise downloadLyric would ignore
    // each later lyric download.
    handler.downloading = false;
    ToastUtil.showShortToast(handler.context, " 请求失败 onFailure " + t.getMessage());
  }

  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    if (response.isSuccessful()) {
      // The extension is the text after the last dot, e.g. "dir/abc.lrc" gives ".lrc"; with the
      // md5 it names the cached file.
      String[] array = url.split("[.]");
      String extension = "." + array[array.length - 1];
      new Thread(new WriteToDiskTask(this, response, extension)).start();
    } else {
      handler.downloading = false;
      ToastUtil.showShortToast(handler.context, " 下载失败 Error " + response.code());
    }
  }
}
