package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarrageAdapterItemV3
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.l0_2
import kotlin.jvm.internal.Lambda

private class RefreshText63021(
    private val fragment: LiveTrtcOptionBusinessFragment,
    private val audioItem: LiveBarrageAdapterItemV3,
) : Lambda(0), Function0<Unit> {

    private fun updateAudioItem(
        owner: LiveTrtcOptionBusinessFragment,
        item: LiveBarrageAdapterItemV3,
    ) {
        val adapter = owner.getBarrageAdapter()
        val list = adapter?.getData()
        // Falls back to index 0 when there is no adapter or data. If the item is missing from the
        // list, indexOf gives -1 and that value is still passed to setData.
        val index = if (adapter != null && list != null) {
            list.indexOf(item)
        } else {
            0
        }
        // The adapter is fetched again here, so a null adapter at this point skips the update.
        owner.getBarrageAdapter()?.setData(index, item)
    }

    override fun invoke() {
        // Skips the update when ActivityUtils.p rejects the fragment's activity.
        if (!ActivityUtils.p(fragment.getActivity())) {
            return
        }
        // The adapter is updated inside the block given to l0_2.c, not directly in invoke.
        l0_2.c {
            updateAudioItem(fragment, audioItem)
        }
    }
}
