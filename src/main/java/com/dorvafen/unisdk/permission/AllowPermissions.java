package com.dorvafen.unisdk.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to request permissions automatically.
 * <br>使用该注解来自动申请权限
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AllowPermissions {

    /**
     * The needed permissions.<br>所需要申请的权限
     * @return permissions
     */
    String[] value();
}
