/*
 * showActivity puts the medal id and the user id in the intent. onCreate shows a loading text,
 * then one request fills the name, description, owned label and logo. A failed, empty or non-200
 * answer, or any answer arriving while the screen is finishing, leaves only the load-failed text
 * in the state view.
 */
package cn.galvivo.modules.main.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import api.ApiClient
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.model.bean.MedalDetailInfoRes
import cn.galvivo.network.bean.BaseResponse
import navigation.PushJumpHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A medal's page: its picture, name and what it is for, and whether the user whose page opened it
 * owns it (GET /v2/medal/{id}/info).
 */
class MedalInfoActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun showActivity(context: Context?, medalId: String, userId: Int, byIntent: Boolean) {
            // A null context is ignored instead of throwing.
            if (context == null) return
            val intent = Intent(context, MedalInfoActivity::class.java)
            intent.putExtra("medal_id", medalId)
            // Stored as an Int extra, read back in onCreate with default 0.
            intent.putExtra("user_id", userId)
            PushJumpHandler.startActivity(context, intent, byIntent)
        }
    }

    private lateinit var iconView: ImageView
    private lateinit var nameView: TextView
    private lateinit var descView: TextView
    private lateinit var stateView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medal_info)
        iconView = findViewById(R.id.iv_medal_logo)
        nameView = findViewById(R.id.tv_medal_name)
        descView = findViewById(R.id.tv_medal_info_desc)
        stateView = findViewById(R.id.tv_medal_state)
        findViewById<android.view.View>(R.id.iv_medal_back).setOnClickListener { finish() }
        // The state view serves as both loading and error indicator until the answer replaces its
        // text.
        stateView.setText(R.string.loading)
        // A missing id becomes an empty string, and the request is still sent with it.
        val medalId = intent.getStringExtra("medal_id") ?: ""
        val userId = intent.getIntExtra("user_id", 0)
        ApiClient.getInstance().apiService.getMedalInfo(medalId, userId)
            .enqueue(object : Callback<BaseResponse<MedalDetailInfoRes>> {
                override fun onResponse(call: Call<BaseResponse<MedalDetailInfoRes>>, response: Response<BaseResponse<MedalDetailInfoRes>>) {
                    val body = response.body()
                    // A finishing screen also takes this branch and gets the failure text instead
                    // of the medal.
                    if (isFinishing || body == null || body.state != 200 || body.data == null) {
                        stateView.setText(R.string.main_load_failed)
                        return
                    }
                    val medal = body.data
                    nameView.text = medal.name
                    descView.text = medal.desc
                    // The owned flag picks one of two fixed labels rather than a string resource.
                    stateView.text = if (medal.owned) "已获得" else "未获得"
                    // default_img is the placeholder image passed to ImageLoader for the logo.
                    ImageLoader.loadImage(this@MedalInfoActivity, medal.logo_url, R.drawable.default_img, iconView)
                }

                override fun onFailure(call: Call<BaseResponse<MedalDetailInfoRes>>, t: Throwable) {
                    // On failure a finishing screen is left untouched, unlike the response path.
                    if (!isFinishing) stateView.setText(R.string.main_load_failed)
                }
            })
    }
}
