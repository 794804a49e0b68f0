/*
 * Base for the pieces of the main template: subclasses must provide the window object and its
 * type, and may override onWindowEvent and onKeyDown, whose defaults ignore the input.
 */
package com.prinoren.framework;

import android.content.Context;
import android.view.KeyEvent;

/**
 * 主界面模板的窗口插件：给出一个窗口（如一个 Fragment）及其类型，接收模板事件和按键。
 * 事件和按键的默认处理为不处理，子类按需覆盖。
 */
public abstract class WindowPlugin {

    public abstract Object getWindow(Context context);

    public abstract int getWindowType();

    public void onWindowEvent(UITemplateEvent event) {
    }

    /**
     * @return 是否已处理该按键；默认不处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
