/*
 * Shows a swipeable full-screen preview of image URLs or local paths passed in by the caller, and
 * lets the user delete pages and save remote images to the device. The start helper puts the list
 * and the starting index into an Intent. initData builds one preview fragment per entry into
 * fragmentList, which the pager adapter shares, and keeps imageList parallel to it so one page
 * index addresses both lists. Deleting removes that index from both lists and from the fragment
 * manager, and closing returns the remaining imageList as the result. Downloading runs on a
 * background executor and shows its outcome as a long toast.
 */
package cn.galvivo.modules.group.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.galvivo.R
import cn.galvivo.modules.group.adapter.MaterialFragmentPagerAdapter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.main.ui.fragment.ImagePreviewFragment
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.util.AppUtil
import cn.galvivo.util.FileMd5Util
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.FileUtils
import cn.galvivo.utilcode.util.ThreadUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.util2.AppContext
import app.util2.ImageLoader
import app.util2.PathConfig
import contract.GroupPresenterContract
import contract.GroupPresenterView
import app.group.presenter.GroupPresenter
import java.io.File

class GroupCoverDetailActivity : BaseVpActivity<GroupPresenterContract>(), GroupPresenterView {

    companion object {
        /**
         * Launches the preview for a result, so the context must be an Activity. The list is cast,
         * not copied, so it must already be a java.util.ArrayList. The extra keys imageList and
         * current_position are read back in initData.
         */
        fun start(context: Context, list: List<String>, currentPosition: Int) {
            val intent = Intent(context, GroupCoverDetailActivity::class.java)
            val imageList = list as java.util.ArrayList<String>
            intent.putStringArrayListExtra("imageList", imageList)
            intent.putExtra("current_position", currentPosition)
            (context as Activity).startActivityForResult(intent, 500)
        }
    }

    override fun getPresenter(): GroupPresenterContract {
        return GroupPresenter(this)
    }

    /**
     * fragmentList is handed to this adapter when it is built and changed in place afterwards,
     * with notifyDataSetChanged called after each deletion.
     */
    private var pagerAdapter: MaterialFragmentPagerAdapter? = null
    val fragmentList: MutableList<BaseFragment> = ArrayList()
    /**
     * Copy of fragmentList taken before a removal, so the removed fragment can still be found at
     * its old index.
     */
    val fragmentListTemp: MutableList<BaseFragment> = ArrayList()

    lateinit var iv_back: ImageView
    lateinit var tv_delete: TextView
    lateinit var tv_download: TextView
    lateinit var tv_title: TextView
    lateinit var view_pager: ViewPager

    /**
     * Runs parallel to fragmentList, so entry i is the source of preview page i. The same list is
     * returned to the caller as delete_list.
     */
    var imageList: java.util.ArrayList<String> = java.util.ArrayList()

    override val layoutRes: Int
        get() = R.layout.activity_group_cover_detail

    override fun initAfterStatusBar() {
        iv_back = findViewById(R.id.iv_back)
        tv_delete = findViewById(R.id.tv_delete)
        tv_download = findViewById(R.id.tv_download)
        tv_title = findViewById(R.id.tv_title)
        view_pager = findViewById(R.id.view_pager)

        setMultiClickEnable(true)

        iv_back.setOnClickListener { onBackClick(it) }
        tv_delete.setOnClickListener { onDeleteClick(it) }
        tv_download.setOnClickListener { onDownloadClick(it) }
    }

    @SensorsDataInstrumented
    private fun onBackClick(v: View) {
        closeWithDeleteResult()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Sets a result only when entries remain; with an empty list the activity finishes without
     * one. Both the back icon and the system back key come here.
     */
    fun closeWithDeleteResult() {
        if (imageList.isNotEmpty()) {
            val intent = Intent()
            intent.putStringArrayListExtra("delete_list", imageList)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    @SensorsDataInstrumented
    private fun onDeleteClick(v: View) {
        deleteCurrentImage()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onDownloadClick(v: View) {
        downloadCurrentImage()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Example with three images on page 1: the snapshot holds [f0,f1,f2] and fragmentList becomes
     * [f0,f2]. imageList loses entry 1, f1 is removed from the fragment manager, and the title is
     * rebuilt from the pager's current index over the new size of 2. If the last page is deleted,
     * the activity instead finishes with an empty delete_list result.
     */
    fun deleteCurrentImage() {
        fragmentListTemp.clear()
        fragmentListTemp.addAll(fragmentList)
        fragmentList.remove(fragmentListTemp[view_pager.currentItem])
        if (imageList.isNotEmpty()) {
            imageList.remove(imageList[view_pager.currentItem])
        }
        if (fragmentList.size == 0) {
            val intent = Intent()
            intent.putStringArrayListExtra("delete_list", imageList)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        // Looked up in the snapshot because fragmentList no longer holds the removed fragment at
        // this index.
        removeFragment(fragmentListTemp[view_pager.currentItem])
        pagerAdapter?.notifyDataSetChanged()
        tv_title.text = "${view_pager.currentItem + 1}/${fragmentList.size}"
        updateDownloadVisibility(view_pager.currentItem)
    }

    /**
     * If the imageList extra is missing, the field keeps its empty list. No fragments are built
     * and the title and download button are left as they are, but the adapter is still attached.
     */
    override fun initData() {
        val intent = intent
        val extra = intent.getStringArrayListExtra("imageList")
        if (extra != null) {
            imageList = extra
        }
        val position = intent.getIntExtra("current_position", 0)
        if (imageList.isNotEmpty()) {
            for (url in imageList) {
                fragmentList.add(ImagePreviewFragment.newInstance(url))
            }
            tv_title.text = "${position + 1}/${imageList.size}"
            updateDownloadVisibility(position)
        }
        pagerAdapter = MaterialFragmentPagerAdapter(supportFragmentManager, fragmentList)
        view_pager.adapter = pagerAdapter
        // Set after the adapter is attached so the pager can open on the requested page; the
        // position is used as given.
        view_pager.currentItem = position
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the "n/total" title and the download button in step with the visible page.
            override fun onPageSelected(position: Int) {
                tv_title.text = "${position + 1}/${imageList.size}"
                updateDownloadVisibility(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    fun updateDownloadVisibility(position: Int) {
        val url = imageList[position]
        if (url.startsWith("http://") || url.startsWith("https://")) {
            tv_download.visibility = View.VISIBLE
        } else {
            tv_download.visibility = View.GONE
        }
    }

    /**
     * doInBackground returns the message to show and onPostExecute displays it on the main thread.
     * The task runs on ThreadUtils' executor.
     */
    fun downloadCurrentImage() {
        val task = object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg params: Void): String {
                val activity = this@GroupCoverDetailActivity
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    return "图片下载失败"
                }
                // Reads the page index when the task runs, not when the button was tapped.
                val imageUrl: String? = imageList[view_pager.currentItem]
                if (ValidationUtils.isEmpty(imageUrl)) {
                    return "文件路径错误"
                } else if (ValidationUtils.isNotEmpty(imageUrl)) {
                    // future.get() below blocks this background thread until the loader has
                    // produced the image file.
                    val future = ImageLoader.loadFileFuture(activity, imageUrl, Int.MIN_VALUE, Int.MIN_VALUE)
                    try {
                        val sourceFile = future.get()
                        // The saved name is the file's MD5 hash, so saving the same image again
                        // hits the exists check below instead of writing a duplicate. URLs ending
                        // in .gif are saved as .gif and all others as .jpg.
                        val md5 = FileMd5Util.md5(sourceFile.absolutePath)
                        val imageDir = PathConfig.imageDir
                        val target = if (imageUrl!!.endsWith(".gif")) {
                            File(imageDir, "$md5.gif")
                        } else {
                            File(imageDir, "$md5.jpg")
                        }
                        if (target.exists()) {
                            return "图片已存在"
                        }
                        val copied = FileUtils.copy(sourceFile, target)
                        return if (copied) {
                            val uri = Uri.fromFile(target)
                            // Announces the new file through the media-scanner broadcast and also
                            // passes its path to AppUtil.requestMediaScan.
                            activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                            AppUtil.requestMediaScan(AppContext.context, target.path)
                            "图片已保存至 " + imageDir
                        } else {
                            "图片保存失败，请检查权限"
                        }
                    } catch (e: Exception) {
                        // Any exception while loading, hashing or copying is logged and answered
                        // with the generic failure message.
                        LogUtil.e(e)
                        return "图片下载失败"
                    }
                }
                return "图片下载失败"
            }

            override fun onPostExecute(message: String?) {
                super.onPostExecute(message)
                ToastUtils2.showLongApp(message)
            }
        }
        task.executeOnExecutor(ThreadUtils.getExecutor())
    }

    /**
     * commitNow applies the removal at once, before the caller's notifyDataSetChanged. Any
     * exception from the transaction is logged and swallowed.
     */
    fun removeFragment(fragment: Fragment) {
        try {
            val fragmentManager = supportFragmentManager
            val beginTransaction = fragmentManager.beginTransaction()
            beginTransaction.remove(fragment)
            beginTransaction.commitNow()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun onBackPressed() {
        closeWithDeleteResult()
    }

    /**
     * Empties the shared lists before the base class tears down.
     */
    override fun onDestroy() {
        imageList.clear()
        fragmentListTemp.clear()
        fragmentList.clear()
        super.onDestroy()
    }
}
