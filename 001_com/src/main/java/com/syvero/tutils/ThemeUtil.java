package com.syvero.tutils;

/**
 * ThemeConfigUtil 的另一个名字（账号等模块用它按名字取皮肤颜色），行为完全相同。
 */
public class ThemeUtil extends ThemeConfigUtil {
}
