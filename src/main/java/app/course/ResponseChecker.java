package app.course;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

public class ResponseChecker {

    public static String TAG = "CourseUtils";

    /**
     * Returns true only for a non-null response with state 200. Otherwise it logs, or shows the
     * server message when there is one, and returns false.
     */
    public static boolean check(BaseResponse baseResponse, String dataName) {
        if (baseResponse == null) {
            LogUtil.log(TAG, dataName + " data null");
            return false;
        }
        LogUtil.log(dataName, baseResponse.toString());
        if (baseResponse.state != 200) {
            if(EmptyCheckUtil.isStringNotEmpty(baseResponse.msg)) {
                ToastUtil.showShortToast(baseResponse.msg);
            }
            return false;
        }
        return true;
    }

    /**
     * The form the mine header calls before it shows its avatar sheet, with no response at hand:
     * there is nothing to check, so it does nothing.
     */
    public static void check() {
    }

    /**
     * 清除加入标识
     */
    public static void clearJoinFlags(){
        // Both flags are cleared regardless of which join was in progress.
        MyPreference.INSTANCE.setAttributeBoolean("joining_ktv", false);
        MyPreference.INSTANCE.setAttributeBoolean("joining_course", false);
    }

}
