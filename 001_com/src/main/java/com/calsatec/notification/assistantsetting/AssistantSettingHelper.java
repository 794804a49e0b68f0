/*
 * Persists the assistant position as an int in SPUtils under one key, returning BOTTOM when
 * nothing has been saved.
 */
package com.calsatec.notification.assistantsetting;

import com.syvero.tutils.SPUtils;

/**
 * 助手服务设置帮助
 */
public class AssistantSettingHelper {
    private static String ASSISTANT_SP_KEY = "assistant_setting_sp_key";

    public static void setPosition(@Location int location) {
        SPUtils.getInstance().put(ASSISTANT_SP_KEY, location);
    }

    public static int getPosition() {
        return SPUtils.getInstance().getInt(ASSISTANT_SP_KEY, Location.BOTTOM);
    }

    /**
     * Used as an int annotation; its constants are the stored values.
     */
    public @interface Location {
        int BOTTOM = 1;
        /**
         * 右上角
         */
        int TOP_RIGHT = 2;
    }
}
