/*
 * Passes each upstream BaseResponse through unchanged, so composing it keeps the stream's items,
 * errors and completion as they are.
 */
package cn.galvivo.network.interceptor

import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class ErrorCheckFormTransformer<T:BaseResponse<Any>> : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {

       return upstream.map { tBaseResponse ->
            tBaseResponse
        }



    }
}
