package cn.galvivo.net.retrofit;

import app.network.RxSchedulerTransformer;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.interceptor.ErrorCheckTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Turns a request's BaseResponse into its data (a state other than 200 ends the stream with an
 * error, ErrorCheckTransformer), run on the io scheduler and delivered on the main thread.
 */
public class ResponseTransformer<T> implements ObservableTransformer<BaseResponse<T>, T> {
    @Override
    public ObservableSource<T> apply(Observable<BaseResponse<T>> upstream) {
        return upstream.compose(new ErrorCheckTransformer<T>()).compose(new RxSchedulerTransformer<T>());
    }
}
