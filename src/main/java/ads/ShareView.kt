/*
 * Share screen view that declares nothing beyond BaseView.
 */
package ads

import app.base.mvp.BaseView

interface ShareView : BaseView
