/*
 * Holds the qcloud upload credentials, with their bucket, region, domain, start value and
 * expiration value.
 */
package cn.galvivo.upload.bean

data class QcloudTokenBean (
    var domain: String = "",

    var bucket: String = "",

    //过期
    var expiration_date: Int = 0,

    //区域
    var region: String = "",

    var secret_id: String = "",

    var secret_key: String = "",

    var start_date: Int = 0,

    var token: String = "",
) {
    /**
     * Prints secret_id, secret_key and token as *** so logs never show them.
     */
    override fun toString(): String {
        return "Token(domain='$domain', bucket='$bucket', expiration_date=$expiration_date, region='$region', secret_id='***', secret_key='***', start_date=$start_date, token='***')"
    }
}
