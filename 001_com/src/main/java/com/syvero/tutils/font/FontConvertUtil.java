/*
 * Scales sizes designed for the standard level by a factor taken from a per-key table, indexed by
 * the current level mLevel. mLevel starts from the saved font setting and can be reset by
 * initConvert. A level outside the table or an unknown key scales by 1.0.
 */
package com.syvero.tutils.font;

import android.content.Context;

import com.syvero.tsetting.view.FontSizeFragment;
import com.syvero.tutils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 字号档位换算。界面按标准档写尺寸，再按当前档位（mLevel）换算：
 * "DX1" 为文字尺寸的缩放，"DX2" 为图片/控件尺寸的缩放。档位 0~4，1 为标准档。
 */
public class FontConvertUtil {

    public static final int LEVEL_STANDARD = 1;

    /** 当前字号档位：起始为字号设置页保存的档位。 */
    public static int mLevel = SPUtils.getInstance().getInt(FontSizeFragment.KEY_FONT_LEVEL, LEVEL_STANDARD);

    /** 每个键在各档位（下标即档位）下的缩放比例。 */
    private static final Map<String, float[]> SCALES = new HashMap<>();

    static {
        // The array index is the level; at level 3, text is 1.25 times its standard size and other
        // sizes 1.2 times.
        SCALES.put("DX1", new float[]{0.875f, 1.0f, 1.125f, 1.25f, 1.375f});
        SCALES.put("DX2", new float[]{0.9f, 1.0f, 1.1f, 1.2f, 1.3f});
    }

    /**
     * 设置当前档位；level 不是 0~4 的数字时用标准档。
     */
    public static void initConvert(Context context, String level) {
        int value;
        try {
            value = Integer.parseInt(level == null ? "" : level.trim());
        } catch (NumberFormatException e) {
            value = LEVEL_STANDARD;
        }
        // The valid range is taken from the DX1 table length, 5, so levels 0 to 4 are kept, while
        // "7", "-1" or "abc" become 1.
        mLevel = value >= 0 && value < SCALES.get("DX1").length ? value : LEVEL_STANDARD;
    }

    /**
     * 标准档的数值 standard 在当前档位下的值（四舍五入）；未知的键原样返回。
     */
    public static int getRealIntValue(String key, int standard) {
        // Example: standard 14 with "DX1" at level 3 is 14 * 1.25 = 17.5, which rounds to 18.
        return Math.round(standard * scale(key));
    }

    public static float getRealFloatValue(String key, float standard) {
        return standard * scale(key);
    }

    private static float scale(String key) {
        float[] scales = key == null ? null : SCALES.get(key);
        // mLevel is public and can be assigned directly, so the range is checked again here.
        if (scales == null || mLevel < 0 || mLevel >= scales.length) {
            return 1.0f;
        }
        return scales[mLevel];
    }
}
