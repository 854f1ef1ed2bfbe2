/*
 * Supplies BaseVpActivity with a MaterialPresenterImpl bound to this screen as its
 * MaterialPresenterView, adding no behaviour of its own.
 */
package cn.galvivo.modules.material.activity

import cn.galvivo.mvp.base.BaseVpActivity

import album.presenter.MaterialPresenterImpl

import album.contract.MaterialPresenterContract
import album.contract.MaterialPresenterView

class PhotoAndVideoDownloadActivity : BaseVpActivity<MaterialPresenterContract>(), MaterialPresenterView{

    override fun getPresenter(): MaterialPresenterContract {
        return MaterialPresenterImpl(this)
    }

}
