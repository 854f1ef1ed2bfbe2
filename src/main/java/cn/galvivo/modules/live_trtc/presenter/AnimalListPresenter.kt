/*
 * Passes an animal list on to its view callback. A null or empty list only switches the view's
 * state off. A non-empty list switches the state on and then delivers the items.
 */
package cn.galvivo.modules.live_trtc.presenter

import android.app.Activity
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean

class AnimalListPresenter constructor(var activity: Activity,
                                      private var view: LiveAnimalCallback,
                                      private var animalList: List<LiveAnimalListItemBean>?) : LifecycleBase() {
    val TAG = AnimalListPresenter::class.java.simpleName

    override fun onDestroy() {
        super.onDestroy()
    }

    fun updateAnimalList(mAnimalList: List<LiveAnimalListItemBean>?) {
        //更新列表
        if (mAnimalList==null||mAnimalList.size==0){
            //通知view显示empty-state到底显示不显示
            view.onStateChanged(false)
        }else{
            // The state is set before the list is delivered, so the view is already in its shown
            // state when it gets the items.
            view.onStateChanged(true)
            view.onAnimalListLoaded(mAnimalList)
        }
    }
}
