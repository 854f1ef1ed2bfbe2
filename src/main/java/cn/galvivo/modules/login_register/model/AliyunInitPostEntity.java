/*
 * Request body holding a mobile number, an OS type and an SDK version.
 */
package cn.galvivo.modules.login_register.model;

import cn.galvivo.bean.BaseBean;

public class AliyunInitPostEntity implements BaseBean {
    public String mobile;
    public String osType;
    public String sdkVersion;
}
