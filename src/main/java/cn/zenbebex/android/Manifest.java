/*
 * Holds the push permission name as a constant for code that needs it.
 */
package cn.zenbebex.android;

public final class Manifest
{
    public static final class permission
    {

        /**
         * 极光推送所需权限
         */
        public static final String JPUSH_MESSAGE = "cn.zenbebex.android.permission.JPUSH_MESSAGE";
    }
}
