/*
 * Makes sure a slide is registered on the server and uploaded before reporting success. An
 * unregistered slide is first saved through ServerApi.saveSlide, its local Video or Album record
 * is updated, and then uploadSlide runs again. A registered slide has its upload state synced and
 * is checked against the local database. If it is not yet uploaded, UploadActivity opens for a
 * result; if it is, the callback's onSuccess is called.
 */
package app.media3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.UploadActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

public class SlideUploader {
    public Activity activity ;
    public Dialog progressDialog;

    public SlideUploader(Activity activity) {
        this.activity=activity;
    }

    public void uploadSlide(final Slide slide, final UploadCallback callback){
        // With no type nothing can be looked up, so the user gets a toast and the callback is
        // never called.
        if(slide.getSlideType()==null){
            ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.slide_error));
            return;
        }
        if(slide.getIdInServer()==null){//slide 还没有在服务器上注册过
            uploadSlideToServer(slide,callback);
            return;
        }
        //slide注册过
        new AsyncTask<Void,Void,Integer>(){
            @Override
            protected Integer doInBackground(Void... params) {
                boolean success = ServerApi.syncSlideUploadState(slide);
                if(success) {
                    // 1 opens UploadActivity and 0 reports success; -1, a failed sync, ends
                    // silently with no toast and no callback.
                    return isSlideUnuploaded(slide) ? 1 : 0;
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (integer==1){
                    Intent i=new Intent(activity, UploadActivity.class);
                    i.putExtra("slide", slide);
                    // Request code 1024 must be handled in the caller's onActivityResult, because
                    // the callback is not called on this path.
                    activity.startActivityForResult(i, 1024);
                }else if(integer==0){
                    if (callback!=null){
                        callback.onSuccess();
                    }
                }
            }
        }.execute();

    }

    public final boolean isSlideUnuploaded(Slide slide) {
        // Types 5 and 13 are looked up in the video table and type 7 in the album table. Any other
        // type, or a slide missing from its local table, counts as uploaded and leads to
        // onSuccess.
        if(slide.getSlideType()==5) {
            Slide dbslide= VideoDao.getInstance().findByCode(5,slide.getSlideCode());
            if(dbslide!=null){
                return !dbslide.getUploaded();
            }
        } else if(slide.getSlideType()==13) {
            Slide dbslide= VideoDao.getInstance().findByCode(13,slide.getSlideCode());
            if(dbslide!=null){
                return !dbslide.getUploaded();
            }
        }else if(slide.getSlideType()==7){
            Slide dbslide= AlbumDao.getInstance().findByCode(7,slide.getSlideCode());
            if(dbslide!=null){
                return !dbslide.getUploaded();
            }
        }
        return false;
    }

    public final void uploadSlideToServer(final Slide slide, final UploadCallback callback) {
        progressDialog= AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.proccessing));
       new AsyncTask<String,Integer,Integer>(){
           private String errorMessage;

           @Override
           protected Integer doInBackground(String... params) {
               try {
                   // The local record is updated only when saveSlide returns true; a false return
                   // yields -1.
                   if (ServerApi.saveSlide(slide)){
                       if (slide instanceof Video){
                           VideoDao.getInstance().update((Video)slide);
                       }else if(slide instanceof Album){
                           AlbumDao.getInstance().update((Album) slide);
                       }
                       return 1;
                   }
               } catch (ServerInterfaceException e) {
                   LogUtil.e(e);
                   errorMessage = e.getMsg();// 服务器返回的异常信息
                   return -2;
               }

               return -1;
           }

           @Override
           protected void onPostExecute(Integer integer) {
               AppUtil.safeDismiss(progressDialog); 
               if (integer==1){
                   // On success the whole check repeats from uploadSlide, and it takes the sync
                   // path if the slide now has a server id.
                   uploadSlide(slide,callback);
               }else if(integer==-2 && ValidationUtils.isStringNotEmpty(errorMessage)) {
                   if (null != callback) {
                       // A server error that carries a message goes to onFail, and nothing is
                       // shown if the callback is null.
                       callback.onFail(errorMessage);
                   }
               }else {
                   // Reached for -1, or for -2 with an empty message.
                   ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.upload_fail));
               }
           }
       }.execute();
    }

    public interface UploadCallback{
        void onSuccess();
        void onFail(String errorMessage);
    }
}
