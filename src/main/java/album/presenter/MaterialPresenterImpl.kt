/*
 * Ties a MaterialPresenterView to ViewDelegate under MaterialPresenterContract and adds no members
 * of its own.
 */
package album.presenter

import album.contract.MaterialPresenterContract
import album.contract.MaterialPresenterView
import app.base.mvp.ViewDelegate

class MaterialPresenterImpl(view: MaterialPresenterView) : ViewDelegate<MaterialPresenterView>(view), MaterialPresenterContract
