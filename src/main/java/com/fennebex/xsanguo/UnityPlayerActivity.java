/*
 * Subclass that adds nothing to UnityPlayerNativeActivity and inherits all of its behaviour
 * unchanged.
 */
package com.fennebex.xsanguo;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
