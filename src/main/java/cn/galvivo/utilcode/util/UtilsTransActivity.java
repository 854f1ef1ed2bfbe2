package cn.galvivo.utilcode.util;

import android.app.Activity;

/**
 * The utilcode library's transparent helper screen (it hosts short-lived work such as permission
 * requests). Login screens only test for it on top of the stack and finish it before opening
 * their own flow; nothing starts it.
 */
public class UtilsTransActivity extends Activity {
}
