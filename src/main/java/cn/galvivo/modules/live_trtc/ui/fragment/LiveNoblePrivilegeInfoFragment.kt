/*
 * Shows one noble privilege: its picture or SVGA animation, its description and a status marker.
 * The secondary constructor stores the PrivilegeItem in the arguments as JSON. onCreate reads it
 * back into privilege, and onViewCreated finds the views and binds them. If the fragment is built
 * without arguments, privilege keeps its default PrivilegeItem values. onDestroy stops any running
 * animation.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import app.util2.JsonUtils
import cn.galvivo.modules.live_trtc.bean.PrivilegeItem
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.R
import com.opensource.svgaplayer.SVGAImageView

class LiveNoblePrivilegeInfoFragment() : BaseFragment() {

    /**
     * Replaced in onCreate when the arguments hold the privilege JSON; otherwise it keeps the
     * default item.
     */
    var privilege = PrivilegeItem()

    /** The privilege goes in the arguments, so a recreated page shows it again. */
    constructor(privilege: PrivilegeItem) : this() {
        arguments = Bundle().apply { putString("key_privilege", JsonUtils.toJson2(privilege)) }
    }

    private val tag = "LiveNobilityPrivilegeFr"

    private var descText: TextView? = null
    private var iconView: ImageView? = null
    private var svgaView: SVGAImageView? = null
    private var statusView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written by the constructor; a missing key leaves privilege
        // unchanged.
        arguments?.getString("key_privilege")?.let { privilege = JsonUtils.fromJsonString(it, PrivilegeItem::class.java) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_live_noble_privilege_info, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        descText = view.findViewById(R.id.tv_desc)
        iconView = view.findViewById(R.id.iv_icon)
        svgaView = view.findViewById(R.id.iv_icon_svga)
        statusView = view.findViewById(R.id.iv_status)

        bindPrivilege()
    }

    private fun bindPrivilege() {
        // SVGA animations go to the animation view, everything else to the plain image view
        if (privilege.privilege_img_desc?.contains("svga") == true) {
            SvgaUtil.showSvga(privilege.privilege_img_desc, svgaView, null)
        } else {
            ImageLoader.loadImageSimple(context, privilege.privilege_img_desc, iconView)
        }
        descText?.text = privilege.privilege_desc
        // The status marker is hidden when have_status is true and shown when it is false.
        if (privilege.have_status) {
            statusView?.visibility = View.GONE
        } else {
            statusView?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also asks the view to clear its frame. Any exception is only logged, so
        // destruction carries on.
        try {
            svgaView?.stopAnimation(true)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }
}
