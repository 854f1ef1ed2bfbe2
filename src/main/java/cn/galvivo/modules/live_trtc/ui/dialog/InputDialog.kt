/*
 * Shows a full-screen, bottom-anchored dialog where the user types a live-room chat message and
 * can pick a colored barrage option before sending. onCreateView inflates the layout and binds
 * views and click handlers in initViews. onViewCreated makes the window full screen, loads the
 * room's barrage list from LiveUserInfoCache and preselects an option. A one-shot layout listener
 * focuses the edit text and raises the soft keyboard. A persistent layout listener compares the
 * window's visible bottom with a baseline to detect the keyboard appearing or hiding, shifts the
 * container and reports the offset to the keyboard listener. Callers should register listeners
 * through the setters before the dialog is shown.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveColorBarrage
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil

class InputDialog : DialogFragment() {

    private val tag: String = InputDialog::class.java.simpleName

    /**
     * Receives the typed text, the chosen barrage id, the 1-based option index and the color
     * switch state; when null, tapping send still clears the text and dismisses.
     */
    private var sendListener: ((msg: String, barrageId: String?, liveMode: Int, isSendColorBarrage : Boolean) -> Unit)? = null
    /**
     * Receives true with the bottom offset when the keyboard appears, and false with 0 when it
     * hides; onDismiss sets it to null.
     */
    private var keyboardListener: ((isShow: Boolean, keyboardHeight: Int) -> Unit)? = null
    private lateinit var viewContainer: RelativeLayout
    private lateinit var etContent: EditText
    private lateinit var tvSend: TextView
    private lateinit var llEdit: LinearLayout

    private lateinit var tvColor1: TextView
    private lateinit var tvColor2: TextView
    private lateinit var tvColor3: TextView
    private lateinit var llColorSwitch: LinearLayout
    private lateinit var llColorOption:LinearLayout
    private lateinit var viewSwitch:View

    private lateinit var tvColorSwitch:TextView


    //软键盘管理类
    private var inputMethodManager: InputMethodManager? = null

    /**
     * Last reported keyboard state, so callbacks fire only when the state changes rather than on
     * every layout pass.
     */
    private var keyboardShown: Boolean = false

    /**
     * Visible bottom captured on the first layout pass, before the keyboard appears; it stays
     * fixed afterwards and is the baseline for keyboard detection.
     */
    private var windowHeight: Int = 0
    /**
     * Top of the visible frame, refreshed on every getVisibleBottom call and used to size the
     * container shift.
     */
    private var visibleTop: Int = 0
    /**
     * Reused for every visible-frame query so that layout callbacks allocate no new Rect.
     */
    private val visibleFrame = Rect()

    /**
     * Only replaced by a non-empty list; entries at positions 0 to 2 label the three color
     * buttons.
     */
    private var colorBarrages: MutableList<LiveColorBarrage>? = null

    private var barrageId: String? = null

    /**
     * 1-based, matching the button numbers; stays 0 until a selection succeeds.
     */
    private var selectedColorIndex :Int = 0
    private var colorSwitchOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.InputDialog)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.live_trtc_fragment_input_layout, container)
        initViews(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFullscreenWindow()

        inputMethodManager = MyApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var roomInfo = LiveUserInfoCache.getRoomInfo()
        var barrageList = roomInfo?.barrage_list
        setColorBarrages(barrageList)
        updateColorSwitchView()
        var mode = LiveUserInfoCache.getLiveMode()
        // A positive live mode is used directly as the option index; otherwise option 1 is the
        // default. If that entry is unavailable, nothing is preselected.
        if(mode > 0){
            selectColorOption(mode)
        }else{
            selectColorOption(1)
        }

        tvColor1.setOnClickListener {
            selectColorOption(1)
        }
        tvColor2.setOnClickListener {
            selectColorOption(2)
        }
        tvColor3.setOnClickListener {
            selectColorOption(3)
        }
        // The switch only changes visibility and styling here; its value is passed to sendListener
        // on send.
        llColorSwitch.setOnClickListener {
            colorSwitchOn = !colorSwitchOn
            updateColorSwitchView()
        }
    }
    /**
     * A null or empty list returns early and keeps the previous labels and selection. Only the
     * first three entries change views; later entries are stored but have no button.
     */
    fun  setColorBarrages(barrageList :MutableList<LiveColorBarrage>?){
        LogUtil.d(tag,"refreshColorBarrage,barrageList=$barrageList")
        if(null == barrageList || barrageList.isEmpty()){
            return
        }
        colorBarrages = barrageList
        val size = barrageList.size
        for (i in 0 until size){
            val item = barrageList[i]
            LogUtil.d(tag,"refreshColorBarrage,colorBarrage_item=$item")
            when(i){
               0 ->{
                   tvColor1.text = item.title
                   // An unavailable first or second entry is only deselected and keeps its style,
                   // while the third also gets a grey outline style and a trophy icon.
                   if(item.available != true){
                     tvColor1.isSelected = false
                   }
               }
                1->{
                    tvColor2.text = item.title
                    if(item.available != true){
                        tvColor2.isSelected = false
                    }
                }
                2->{
                    tvColor3.text = item.title
                    if(item.available != true){
                        var gradientDrawable = GradientDrawable()
                        gradientDrawable.setCornerRadius(AppUtil.dp2px(14f).toFloat())
                        gradientDrawable.setColor(Color.parseColor("#ffffff"))
                        gradientDrawable.setStroke(AppUtil.dp2px(1f),Color.parseColor("#e3e3e3"))
                        tvColor3.background = gradientDrawable
                        tvColor3.setTextColor(Color.parseColor("#8E9197"))
                        val drawable : Drawable? = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.common_trophy_icon_pink)
                        if (drawable != null) {
                            // Places the icon 18dp in from the left edge at its minimum size; for
                            // example, if 18dp is 54px and the minimum width is 48px, it spans 54
                            // to 102px.
                            drawable!!.setBounds(AppUtil.dp2px(18f), 0, AppUtil.dp2px(18f) + drawable!!.minimumWidth,drawable!!.minimumHeight)
                        }
                        // setCompoundDrawables uses the bounds set just above instead of the
                        // intrinsic size.
                        tvColor3.setCompoundDrawables(drawable, null, null, null)
                        tvColor3.isSelected = false
                    }else{
                        tvColor3.background = ContextCompat.getDrawable(MyApplication.getAppContext(),R.drawable.live_trtc_input_dialog_im_bg)
                        // White text applies only if this button is already selected; otherwise it
                        // uses the accent color.
                        tvColor3.setTextColor(if(tvColor3.isSelected) Color.parseColor("#ffffff") else Color.parseColor("#F55A45"))
                        tvColor3.setCompoundDrawables(null, null, null, null)
                    }
                }
            }
        }
    }
    /**
     * 设置为全屏模式
     */
    private fun setupFullscreenWindow() {
        // Does nothing if the dialog or its window is null.
        dialog?.window?.let {
            val decorView = it.decorView
            // Removes the decor padding so the content reaches the screen edges.
            decorView.setPadding(0, 0, 0, 0)

            // 宽高
            val params = it.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params

            // 强制设置透明状态栏
            try {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // Lets the content lay out behind the status bar, which the transparent status bar
                // color below then shows through.
                it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // 状态栏颜色，需要配合 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 使用
                it.statusBarColor = Color.TRANSPARENT
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }

    private fun initViews(view: View) {
        viewContainer = view.findViewById(R.id.view_container)
        etContent = view.findViewById(R.id.edit_text)
        tvSend = view.findViewById(R.id.send_msg)
        llEdit = view.findViewById(R.id.ll_edit)

        // Sends even when the text is empty; the field is cleared and listeners are told the
        // keyboard is hidden before dismissal.
        tvSend.setOnClickListener {

            sendListener?.invoke(etContent.text.toString(),barrageId,selectedColorIndex,colorSwitchOn)
            etContent.setText("")
            keyboardListener?.invoke(false, 0)
            dismiss()
        }

        // Removes itself on the first layout pass, so the keyboard is requested only once, after
        // the edit text is attached and measured.
        etContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                etContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                requestShowKeyboard()
            }
        })

        // 获取当前窗口可见区域高度
        viewContainer.viewTreeObserver?.addOnGlobalLayoutListener {
            // 当前窗口可见的高度，取可见区域的底部
            onKeyboardLayoutChanged()
        }

        // 点击空白处关闭
        viewContainer.setOnClickListener {
            keyboardShown = false
            keyboardListener?.invoke(false, 0)
            dismiss()
        }

        tvColor1 = view.findViewById(R.id.tv_color1)
        tvColor2 = view.findViewById(R.id.tv_color2)
        tvColor3 = view.findViewById(R.id.tv_color3)
        llColorSwitch = view.findViewById(R.id.ll_color_switch)
        llColorOption = view.findViewById(R.id.ll_color_option)
        viewSwitch = view.findViewById(R.id.view_switch)
        tvColorSwitch = view.findViewById(R.id.tv_color_switch)

    }

    /**
     * The first call records the baseline. On a hidden-to-shown change, the container moves up by
     * half of visibleTop: with visibleTop 80px, dy is -40, and on Android 11 or later adding 2dp
     * (say 6px) gives -34. On a shown-to-hidden change, it reports false and dismisses.
     */
    private fun onKeyboardLayoutChanged() {
        if (windowHeight == 0) {
            windowHeight = getVisibleBottom()
        }
        val keyboardShowing = isKeyboardShowing()
        LogUtil.d("zxy", "$keyboardShowing, $keyboardShown")
        if (keyboardShowing && !keyboardShown) {
            // 说明键盘显示了
            keyboardShown = true

            // When the visible frame starts at the top of the screen, no shift is applied.
            if (visibleTop > 0) {
                var dy = - visibleTop.toFloat() / 2f

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    dy += AppUtil.dp2px(2f)
                }
                animateTranslationY(viewContainer, dy)
            }

            keyboardListener?.invoke(true, getInputBottomOffset())
        }
        if (!keyboardShowing && keyboardShown) {
            keyboardShown = false
            keyboardListener?.invoke(false, 0)

            // Prevents a second dismiss when the dialog is already closing, for example after
            // send.
            if (dialog?.isShowing == true) {
                dismiss()
            }
        }
    }

    /**
     * translationY sets an absolute offset, so repeated calls move to the same position rather
     * than adding up.
     */
    private fun animateTranslationY(view: View, dy: Float) {
        ViewCompat.animate(view)
                .translationY(dy)
                .setDuration(200)
                .start()
    }

    /**
     * The second request after 100ms runs only when the first showSoftInput call returns true.
     */
    private fun focusAndShowKeyboard() {
        // 先获取焦点并弹出软键盘，成功后再延时弹出一次
        etContent.requestFocus()

        if (inputMethodManager?.showSoftInput(etContent, 0) == true) {
            etContent.postDelayed({
                showKeyboardDelayed()
            }, 100)
        }
    }

    private fun showKeyboardDelayed() {
        etContent.requestFocus()
        inputMethodManager?.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT)
    }
    private fun requestShowKeyboard() {
        postShowKeyboard()
    }

    /**
     * Posting defers the focus request until the edit text's message queue runs, after the current
     * layout work.
     */
    fun postShowKeyboard(){
        etContent.post {
            focusAndShowKeyboard()
        }
    }


    /**
     * 获取键盘与窗口底部之间的距离
     */
    fun getKeyboardHeight(): Int {
        return windowHeight - getVisibleBottom()
    }

    /**
     * Keyboard height plus the edit text's height; for example, 840 + 120 = 960 while shown, and 0
     * otherwise.
     */
    fun getInputBottomOffset(): Int {
        return if (isKeyboardShowing()) {
            getKeyboardHeight() + etContent.height
        } else {
            0
        }
    }

    /**
     * Also updates visibleTop as a side effect. If the window is absent, it returns the previously
     * stored frame bottom.
     */
    fun getVisibleBottom(): Int {
        dialog?.window?.decorView?.getWindowVisibleDisplayFrame(visibleFrame)
        visibleTop = visibleFrame.top
        return visibleFrame.bottom
    }

    /**
     * 判断键盘是否显示
     */
    fun isKeyboardShowing(): Boolean {
        // 计算底部开始的位置
        return windowHeight - getVisibleBottom() > 0
    }
    fun setSendListener(listener :(String,String?,Int,Boolean) ->Unit){
        sendListener = listener
    }

    /**
     * Takes a 1-based index into colorBarrages. An empty list or an unavailable entry leaves the
     * current selection untouched. Otherwise it clears all three buttons, selects the one for the
     * index, and stores that entry's barrage id and the index.
     */
    fun selectColorOption(index : Int){
        if(null == colorBarrages || colorBarrages.isNullOrEmpty()){
            return
        }
        if(index < 0 || index > colorBarrages!!.size){
            return
        }
        val colorBarrage = colorBarrages!![index - 1]
        LogUtil.d(tag,"changColorOption,index=$index,colorBarrage=$colorBarrage")
        if(colorBarrage?.available != true){
            return
        }
        tvColor1.isSelected = false
        tvColor2.isSelected = false
        tvColor3?.isSelected = false
        when(index){
            1->{
                tvColor1?.isSelected = true
            }
            2->{
                tvColor2?.isSelected = true
            }
            3->{
                tvColor3.isSelected = true
            }
        }
        // Only the third button switches text color with selection, because it has its own styled
        // background.
        tvColor3.setTextColor(if(tvColor3.isSelected) Color.parseColor("#ffffff") else Color.parseColor("#F55A45"))

        barrageId = colorBarrage.barrage_id
        selectedColorIndex = index
    }

    /**
     * On, it shows the option row and divider and gives the switch an accent background; off, it
     * hides them with a grey background. The thumb stays white in both states, and only its text
     * color changes.
     */
    private fun updateColorSwitchView(){
        LogUtil.d(tag,"switchColor")
        if (colorSwitchOn){
            //开启彩色弹幕使用主题色背景
            llColorOption.visibility = View.VISIBLE
            viewSwitch.visibility = View.VISIBLE

            val gradientDrawable = GradientDrawable()
            gradientDrawable.setCornerRadius(AppUtil.dp2px(16f).toFloat())
            gradientDrawable.setColor(Color.parseColor("#f55a45"))
            llColorSwitch.background = gradientDrawable

            var gradientDrawable2 = GradientDrawable()
            gradientDrawable2.setCornerRadius(AppUtil.dp2px(16f).toFloat())
            gradientDrawable2.setColor(Color.parseColor("#ffffff"))

            tvColorSwitch.background = gradientDrawable2
            tvColorSwitch.setTextColor(Color.parseColor("#F55A45"))
        }else{
            // 关闭彩色弹幕切换到灰色背景
            llColorOption.visibility = View.GONE
            viewSwitch.visibility = View.GONE

            val gradientDrawable = GradientDrawable()
            gradientDrawable.setCornerRadius(AppUtil.dp2px(16f).toFloat())
            gradientDrawable.setColor(Color.parseColor("#e3e3e3"))
            llColorSwitch.background = gradientDrawable

            var gradientDrawable2 = GradientDrawable()
            gradientDrawable2.setCornerRadius(AppUtil.dp2px(16f).toFloat())
            gradientDrawable2.setColor(Color.parseColor("#ffffff"))

            tvColorSwitch.background = gradientDrawable2
            tvColorSwitch.setTextColor(Color.parseColor("#8e9197"))

        }
    }
    fun setKeyboardListener(listener: (isShow:Boolean, keyboardHeight:Int)->Unit) {
        keyboardListener = listener
    }

    /**
     * Clearing the keyboard listener stops later layout passes from reporting to a closed dialog's
     * owner; sendListener is kept.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        keyboardListener = null
    }
}
