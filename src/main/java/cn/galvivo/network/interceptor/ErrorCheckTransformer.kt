/*
 * Unwraps each BaseResponse into its data payload, and ends the stream with an ApiException when a
 * response's state is not 200.
 */
package cn.galvivo.network.interceptor

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.exception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class ErrorCheckTransformer<T> : ObservableTransformer<BaseResponse<T>,T> {
    override fun apply(upstream: Observable<BaseResponse<T>>): ObservableSource<T> {
        return upstream.map { tBaseResponse ->

            if (tBaseResponse.state != 200) {
                // Throwing inside map makes RxJava emit onError; a null msg uses a fixed default
                // message.
                throw ApiException(tBaseResponse.state, tBaseResponse.msg ?: "服务器错误")
            }

            tBaseResponse.data
        }
    }
}
