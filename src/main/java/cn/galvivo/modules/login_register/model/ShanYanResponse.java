/*
 * Plain data holder that pairs a token with a mobile number.
 */
package cn.galvivo.modules.login_register.model;

import cn.galvivo.bean.BaseBean;

public class ShanYanResponse implements BaseBean {
    public String token;
    public String mobile;
}
