/*
 * Builds web page addresses by prefixing ApiUrls.baseUrl to fixed paths. The static block fills
 * them when the class loads. Calling refreshUrls again recomputes them, which is needed after
 * baseUrl changes, because each field holds the concatenation made at the time of the call.
 */
package app.config;

public class WebUrls {

    public static void refreshUrls() {
        helpCenterUrl = ApiUrls.baseUrl + "/quan/user/markdown/help/10003";
        helpFaqUrl = ApiUrls.baseUrl + "/quan/user/markdown/help/10005";
        withdrawRecordUrl = ApiUrls.baseUrl + "/page/user/withdraw_cash_record";
        userAgreementUrl = ApiUrls.baseUrl + "/page/user/agreement_user_protocol";
        memberAgreementUrl = ApiUrls.baseUrl + "/page/user/member_purchase_agreement";
        cloudAgreementUrl = ApiUrls.baseUrl + "/page/user/cloud_agreement";
        teamAgreementUrl = ApiUrls.baseUrl + "/page/agreement/team_agreement";
        greenhandPrizeUrl = ApiUrls.baseUrl + "/page/user/app_greenhand_prize";
        // String.valueOf(18) yields '18', giving baseUrl + '/page/school/colorv_detail/18'.
        colorvDetail18Url = ApiUrls.baseUrl + "/page/school/colorv_detail/" + String.valueOf(18);
        colorvDetail19Url = ApiUrls.baseUrl + "/page/school/colorv_detail/" + String.valueOf(19);
        privacyPolicyUrl = ApiUrls.baseUrl + "/page/user/agreement_privacy_policy";
        recommendAgreementUrl = ApiUrls.baseUrl + "/page/user/recommend_agreement";
        thirdPartySdkUrl = ApiUrls.baseUrl + "/page/user/agreement_thirdparty_sdk_contents";
        certificatePhotoUrl = ApiUrls.baseUrl + "/page/certificate_photo";
        // {post_id} is kept as literal text and is not filled in here.
        activityDetailUrl = ApiUrls.baseUrl + "/activities/{post_id}/activity_detail";
    }

    public static String helpCenterUrl;

    public static String helpFaqUrl;

    public static String withdrawRecordUrl;

    public static String userAgreementUrl;

    public static String memberAgreementUrl;

    public static String cloudAgreementUrl;

    public static String teamAgreementUrl;

    public static String greenhandPrizeUrl;

    public static String colorvDetail18Url;

    public static String colorvDetail19Url;

    public static String privacyPolicyUrl;

    public static String recommendAgreementUrl;

    public static String thirdPartySdkUrl;

    public static String certificatePhotoUrl;

    public static String activityDetailUrl;

    static {
        // Because the fields carry no initializers, their position relative to this block does not
        // reset what refreshUrls stores.
        refreshUrls();
    }

}
