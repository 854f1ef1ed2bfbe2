/*
 * Lets whoever receives the preview event select the grid item later: onSelect adds it only if it
 * is unselected (selectNum 0), numbers it by the new selection size, then refreshes the parent
 * adapter and listener.
 */
package cn.galvivo.modules.material.adapter

import material.MaterialSelection
import material.album.SelectAction

class SelectItemCallback(private val adapter: PhotoAlbumDetailImageAdapter, private val position: Int) : SelectAction{

    override fun onSelect() {
        if (adapter!!.data!![position].selectNum==0){
            MaterialSelection.getSelectedMaterials().add(adapter!!.data!![position])
            adapter!!.data!![position].selectNum = MaterialSelection.getSelectedMaterials().size
            adapter!!.adapter.notifyDataSetChanged()
            adapter!!.listener?.showMaterials(MaterialSelection.getSelectedMaterials())
        }
    }

}
