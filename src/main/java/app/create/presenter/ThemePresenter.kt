/*
 * Binds a ThemeView through ViewDelegate and declares ThemeContract without adding members.
 */
package app.create.presenter

import contract.ThemeContract
import contract.ThemeView
import app.base.mvp.ViewDelegate

class ThemePresenter(view: ThemeView) : ViewDelegate<ThemeView>(view), ThemeContract
