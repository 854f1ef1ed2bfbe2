package cn.galvivo.module_share;

import cn.galvivo.basics.BaseActivity;

/**
 * Base for activities shown as a bottom pop-up; it adds nothing itself.
 */
public class BaseBottomPopActivity extends BaseActivity {
}
