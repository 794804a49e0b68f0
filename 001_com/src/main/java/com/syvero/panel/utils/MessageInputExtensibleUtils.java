/*
 * Static helpers keyed by input type: hasVoice turns voice off only for the common type, and
 * getFunctionMenus builds its items from string resources on each call.
 */
package com.syvero.panel.utils;

import android.content.Context;

import com.email.t.message.R;
import com.syvero.panel.bean.TNPNoticeMenu;
import com.syvero.panel.widgets.MessageHelperView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入面板按输入类型扩展的内容：类型常量（与 {@link MessageHelperView} 的 CONTTROL_* 相同）、
 * 是否有语音、功能面板里的菜单项。
 */
public final class MessageInputExtensibleUtils {

    /**
     * 通用输入（话题、新建 T-Mail、邮件会话）：没有语音
     */
    public static final int INPUT_COMMON_TYPE = MessageHelperView.CONTTROL_COMMON_TYPE;
    /**
     * Values 1, 2 and 3, taken from MessageHelperView so that both classes compare the same ints.
     */
    public static final int INPUT_SINGLE_TYPE = MessageHelperView.CONTTROL_SINGLE_TYPE;
    public static final int INPUT_GROUP_TYPE = MessageHelperView.CONTTROL_GROUP_TYPE;
    public static final int INPUT_REPLY_TYPE = MessageHelperView.CONTTROL_REPLY_TYPE;

    private MessageInputExtensibleUtils() {
    }

    /**
     * Any type other than 0, including unknown values, counts as having voice; for example,
     * hasVoice(3) is true.
     */
    public static boolean hasVoice(int inputType) {
        return inputType != INPUT_COMMON_TYPE;
    }

    /**
     * 功能面板中照片、拍摄之后的菜单项：位置、文件、名片（标题即接收方用来分辨的文字）
     */
    public static List<TNPNoticeMenu> getFunctionMenus(Context context, int inputType) {
        // A new mutable list is built on each call, so callers may add or reorder items without
        // affecting other callers.
        List<TNPNoticeMenu> menus = new ArrayList<>();
        menus.add(new TNPNoticeMenu(context.getString(R.string.input_func_local), null));
        menus.add(new TNPNoticeMenu(context.getString(R.string.input_func_file), null));
        menus.add(new TNPNoticeMenu(context.getString(R.string.input_func_card), null));
        return menus;
    }
}
