package com.dorvafen.unisdk.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The callback for permission request failed.<br>权限申请失败回调
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PermissionFail {
    /**
     * The request code.<br>请求码
     */
    int requestCode();
}
