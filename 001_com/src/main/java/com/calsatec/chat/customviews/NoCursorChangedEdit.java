/*
 * Multi-token text field that keeps the caret pinned to the end of the text and reports two
 * keyboard events to an optional KeyDownListener. Delete key presses come through onKeyDown, and
 * the IME "next" action or a plain enter through the editor action listener set in the
 * constructor. With no listener set, delete still edits normally and the editor action falls back
 * to the default handling.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 处理 MultiAutoCompleteTextView 光标位置
 * 该类重写了 onSelectionChanged，使光标始终停留在文本末尾
 */

public class NoCursorChangedEdit extends AppCompatMultiAutoCompleteTextView {

    private KeyDownListener mKeyDownListener;
    public interface KeyDownListener{
        void onKeyDel();
        void onKeyNext();
    }

    public NoCursorChangedEdit(Context context) {
        this(context, null);
    }

    public NoCursorChangedEdit(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with the appcompat editTextStyle attribute, so
        // the field gets normal edit-text styling when built from XML.
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public NoCursorChangedEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isKeyNext = false;
                // IME_NULL is included so that a hardware enter key, which arrives with no action
                // id, also counts as "next".
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL){
                    if (mKeyDownListener != null){
                        mKeyDownListener.onKeyNext();
                        isKeyNext = true;
                    }
                }
                // True means the action was consumed, which only happens when a listener exists;
                // otherwise the IME performs its own next handling.
                return isKeyNext;
            }
        });
    }

    public void setKeyDownListener(KeyDownListener listener){
        mKeyDownListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Any caret placed before the end is moved back to the end. setSelection calls this method
        // again with selStart equal to the length, which takes the else branch, so the recursion
        // stops after one step.
        if (getText()!= null && selStart < getText().length()){
            setSelection(getText().length());
        }else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL){       //删除键
            if (mKeyDownListener != null){
                mKeyDownListener.onKeyDel();
            }
        }
        // The listener is notified first, but the event is still passed on, so the character is
        // deleted as usual.
        return super.onKeyDown(keyCode, event);
    }
}
