package app.base.mvp

/**
 * A screen or view that a presenter drives. It declares nothing of its own: the views that extend it
 * (ShareView, HonorDialogView) and the screens that implement it add their members.
 */
interface BaseView
