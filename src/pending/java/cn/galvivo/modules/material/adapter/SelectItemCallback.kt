package cn.galvivo.modules.material.adapter

import selection.MaterialSelection
import material.album.SelectAction

class SelectItemCallback(private val adapter: PhotoAlbumDetailImageAdapter, private val position: Int) : SelectAction{

    override fun onSelect() {
        // Only unselected items are added, so repeat events never enter the same item twice or
        // renumber it. Unlike a thumbnail tap, there is no 50-item check here.
        if (adapter!!.data!![position].selectNum==0){
            MaterialSelection.selectedList().add(adapter!!.data!![position])
            adapter!!.data!![position].selectNum = MaterialSelection.selectedList().size
            adapter!!.adapter.notifyDataSetChanged()
            adapter!!.listener?.showMaterials(MaterialSelection.selectedList())
        }
    }

}
