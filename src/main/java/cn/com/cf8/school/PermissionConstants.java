/*
 * Holds the custom permission string used for receiving push messages.
 */
package cn.com.cf8.school;

/**
 * 权限常量.
 */
public final class PermissionConstants {

    public static final class MipushPermission {

        public static final String RECEIVE_PERMISSION = "cn.com.cf8.school.permission.MIPUSH_RECEIVE";

    }
}
