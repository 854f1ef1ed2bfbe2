/*
 * Builds a group's space screen as a two-page ViewPager: page 0 is a GroupDynamicDetailFragment
 * and page 1 a GroupPhotoAlbumFragment, both created only when a groupId argument is present.
 * onCreate reads the arguments before onViewCreated builds the pages. One shared callback lets
 * either page turn the badge on tab 1 on or off. A delete on the detail page opens a bubble
 * anchored under tab 1. onHiddenChanged tracks visibility and may open a one-time dialog, onResume
 * can schedule the bubble 2 s later on the app's UI handler, and onPause closes the bubble and
 * drops the pending task.
 */
package cn.galvivo.modules.material.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import analytics2.StatUtil
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.adapter.DynamicSpacePagerAdapter
import cn.galvivo.ui.view.momotablayout.MomoTabLayout
import cn.galvivo.util.MyPreference
import cn.galvivo.util.dpToPx
import cn.galvivo.util.setCornerBackground
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import material.album.ConfirmCallback
import material.album.DeleteListener

@SensorsDataFragmentTitle(title = "群空间素材")
class GroupDynamicSpaceFragment : BaseFragment() {
    /**
     * Stays null until onViewCreated. The callbacks and showAlbumBubble read it later, so they
     * reach it through safe calls.
     */
    private var tabLayout: MomoTabLayout? = null
    /**
     * Only onHiddenChanged changes this flag, and it starts false. onResume therefore schedules
     * nothing until the fragment has been shown through a hide/show change.
     */
    private var isVisibleToUser: Boolean = false
    private var groupId: String? = null
    private var isClass = false
    /**
     * These page references are kept so the page-change handler and dismissPopups can reach the
     * child pages. Both stay null when groupId is null.
     */
    private var dynamicDetailFragment: GroupDynamicDetailFragment? = null
    private var photoAlbumFragment: GroupPhotoAlbumFragment? = null
    /**
     * Holds the bubble currently on screen. Each showAlbumBubble call replaces it.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Keeps the last delayed bubble task so onPause can remove it from the shared UI handler
     * before it runs.
     */
    private var runnable: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_view_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.tablayout)
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        val fragments = ArrayList<Fragment>()
        // Both pages get this same callback. onConfirm clears the new mark on tab index 1 and
        // onCancel sets it, so either page can switch the album tab's badge.
        val detailNewMarkListener = object : ConfirmCallback {
            override fun onConfirm() {
                tabLayout?.setNewMark(1, false)
            }

            override fun onCancel() {
                tabLayout?.setNewMark(1, true)
            }
        }
        val deleteListener = object : DeleteListener {
            override fun onDelete() {
                showAlbumBubble()
            }
        }
        // A null groupId adds no pages, and the adapter gets an empty list. When pages are added,
        // the order fixes index 0 as detail and index 1 as album. The page-change handler and the
        // bubble anchor both rely on that order.
        groupId?.let {
            dynamicDetailFragment = GroupDynamicDetailFragment.newInstance(it)
            dynamicDetailFragment!!.setNewMarkListener(detailNewMarkListener)
            dynamicDetailFragment!!.setDeleteListener(deleteListener)
            fragments.add(dynamicDetailFragment as Fragment)
            photoAlbumFragment = GroupPhotoAlbumFragment.newInstance(it, isClass)
            photoAlbumFragment?.setListenerFor(detailNewMarkListener)
            fragments.add(photoAlbumFragment as Fragment)
        }
        // childFragmentManager makes the pages children of this fragment, so they follow its
        // lifecycle.
        val pagerAdapter = DynamicSpacePagerAdapter(childFragmentManager, fragments)
        viewPager?.adapter = pagerAdapter
        tabLayout?.setViewPager(viewPager)
        tabLayout?.setViewPagerOnPageChangeListener(object : MomoTabLayout.PageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Any page change closes this fragment's bubble. It also closes the other page's
            // popup: the album popup when page 0 is selected, and the detail upload tip otherwise.
            override fun onPageSelected(position: Int) {
                popupWindow?.dismiss()
                if (position == 0) {
                    photoAlbumFragment?.dismissPopup()
                } else {
                    dynamicDetailFragment?.cancelUploadTip()
                }
                // The groupId template writes "null" when no id was given. For example, selecting
                // the album on group g1 logs groupId=g1, sceneId=2, type=2.
                val param = LinkedHashMap<String, String>()
                param.put("groupId", "$groupId")
                param.put("sceneId", "2")
                if (position == 0) {
                    param.put("type", "1")
                } else {
                    param.put("type", "2")
                }
                StatUtil.onEvent(53706007, param)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Selects the first tab once the pager and listener are attached.
        tabLayout?.setCurrentTab(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            groupId = bundle.getString("groupId")
            isClass = bundle.getBoolean("isClass", false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The dialog opens whenever the fragment is shown while the preference still reports it
     * unseen. showSpaceGroupDialog then sets that preference, so later shows skip the dialog.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        isVisibleToUser = !hidden
        if (!hidden && !MyPreference.getSpaceGroupDialogShow()) {
            showSpaceGroupDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        popupWindow?.dismiss()
        if (runnable != null) {
            MyApplication.getUiHandler().removeCallbacks(runnable!!)
        }
    }

    /**
     * The bubble is scheduled only when the album-look preference is unset, the material-upload
     * preference is set, and the fragment is visible. Each scheduling overwrites runnable, and
     * onPause removes only the task stored there.
     */
    override fun onResume() {
        super.onResume()
        if (!MyPreference.getSpaceBubbleAlbumLook() && MyPreference.getMaterialUpload()) {
            if (isVisibleToUser) {
                runnable = Runnable { showAlbumBubble() }
                MyApplication.getUiHandler().postDelayed(runnable!!, 2000)
            }
        }
    }


    /**
     * Returns early when the activity is gone. The dialog closes through its close icon or a touch
     * outside. The shown flag is stored right after show, so onHiddenChanged will not open it
     * again.
     */
    protected fun showSpaceGroupDialog() {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            // 加载布局
            val dialog = CustomDialog(fragmentActivity, R.layout.space_group_dialog, R.style.custom_dialog, -1, -2, Gravity.CENTER, 0)
            val close = dialog.findViewById<ImageView>(R.id.iv_close)
            val dialog_group_bg_image = dialog.findViewById<ConstraintLayout>(R.id.dialog_group_bg_image)
            dialog_group_bg_image.setCornerBackground(
                    ContextCompat.getColor(MyApplication.getAppContext(), R.color.bg_color_hx), 8F.dpToPx())
            close.setOnClickListener { dialog.dismiss() }
            //设置 点击外部可以取消
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            MyPreference.setSpaceGroupDialogShow(true)
        }
    }

    /**
     * The bubble sits under tab index 1's view, shifted 16 dp right and 16 dp up, on a transparent
     * background. Outside touches do not close it; only tapping its text or a dismiss call does.
     * Setting the album-look preference stops onResume from scheduling it again.
     */
    private fun showAlbumBubble() {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        // Any earlier bubble is closed before a new window replaces the field, so later calls
        // can dismiss the one on screen.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(context)
        popupWindow!!.contentView = View.inflate(context, R.layout.show_popup_text, null)
        val contentView = popupWindow?.contentView
        val popupText = contentView?.findViewById<TextView>(R.id.show_popup_text)
        popupText?.setOnClickListener { popupWindow?.dismiss() }
        popupWindow?.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow?.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow?.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow?.isOutsideTouchable = false
        popupWindow?.showAsDropDown(tabLayout?.getTabView(1), DensityUtils.dp2px(16F), -DensityUtils.dp2px(16F))
        MyPreference.setSpaceBubbleAlbumLook(true)
    }

    /**
     * Lets a host close this fragment's bubble together with the detail page's upload tip.
     */
    fun dismissPopups() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
        if (dynamicDetailFragment != null) {
            dynamicDetailFragment!!.cancelUploadTip()
        }
    }

    companion object {
        /**
         * Packs the group id and isClass into the arguments that onCreate reads.
         */
        fun newInstance(groupId: String, isClass: Boolean): GroupDynamicSpaceFragment {
            val groupDynamicSpaceFragment = GroupDynamicSpaceFragment()
            val bundle = Bundle()
            bundle.putString("groupId", groupId)
            bundle.putBoolean("isClass", isClass)
            groupDynamicSpaceFragment.arguments = bundle
            return groupDynamicSpaceFragment
        }
    }
}
