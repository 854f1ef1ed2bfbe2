package app.share

import cn.galvivo.module_share.bean.RequestShareBody
import cn.galvivo.module_share.bean.ShareObject
import cn.galvivo.network.bean.BaseResponse
import net.brilelio.a_2
import net.brilelio.o_2
import net.brilelio.t
import io.reactivex.Single

/**
 * Endpoint declarations for requesting share content; each call returns a single result.
 */
interface ShareApi {

    /**
     * The body goes as the request payload, while channel and place travel as query parameters.
     */
    @o_2("/common/share")
    fun requestShare(
            @a_2 body: RequestShareBody,
            @t("channel") channel: Int,
            @t("place") place: String
    ): Single<BaseResponse<ShareObject>>
}
