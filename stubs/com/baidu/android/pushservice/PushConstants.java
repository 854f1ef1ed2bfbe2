// Stand-in for the Baidu Cloud Push SDK constants (com.baidu.android.pushservice), not served.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
