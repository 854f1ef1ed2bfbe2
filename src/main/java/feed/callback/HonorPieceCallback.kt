/*
 * Callback receiving the selected HonorPieceInfo, which may be null.
 */
package feed.callback

import cn.galvivo.ui.activity.bean.HonorPieceInfo

interface HonorPieceCallback {
    fun onPieceSelected(piece: HonorPieceInfo?)
}
