/*
 * The class stays abstract and implements only two of TextWatcher's three callbacks, so every
 * concrete subclass has to supply afterTextChanged itself.
 */
package com.calsatec.common.view;

import android.text.TextWatcher;

/**
 * 只关心改动之后的内容的 TextWatcher：改动前、改动中不做什么，子类实现 afterTextChanged。
 */
public abstract class AfterTextChangedWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
