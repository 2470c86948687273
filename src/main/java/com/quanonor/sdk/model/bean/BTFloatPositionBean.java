/*
 * Stores a Rect's four edges as ints so the position can be serialized and rebuilt later. toRect
 * returns a new Rect on each call, so a caller can change it without touching the stored values.
 */
package com.quanonor.sdk.model.bean;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * 浮标位置，Rect 不能序列化，保存四个坐标
 */
public class BTFloatPositionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public BTFloatPositionBean(Rect rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }

    public Rect toRect() {
        return new Rect(left, top, right, bottom);
    }
}
