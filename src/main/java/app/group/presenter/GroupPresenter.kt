/*
 * Joins ViewDelegate's handling of GroupPresenterView with GroupPresenterContract and adds no
 * members.
 */
package app.group.presenter

import contract.GroupPresenterContract
import contract.GroupPresenterView
import app.base.mvp.ViewDelegate

class GroupPresenter(view: GroupPresenterView) : ViewDelegate<GroupPresenterView>(view), GroupPresenterContract
