/*
 * Timer task that, on each run, hands the listener's refreshMessages call to the app's UI handler
 * when a listener is set.
 */
package cn.galvivo.util;

import cn.galvivo.application.MyApplication;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {
	public RefreshListener listener;
    @Override
    public void run() {

       if (listener != null){
           // Timer runs happen on the Timer's thread; posting moves the refresh onto the UI
           // thread.
           MyApplication.getUiHandler().post(new Runnable() {
               @Override
               public void run() {
                  listener.refreshMessages();
               }
           });
       }
    }


    public void setListener(RefreshListener listener) {
		this.listener = listener;
	}

    public interface RefreshListener{

		void refreshMessages();
	}

}
