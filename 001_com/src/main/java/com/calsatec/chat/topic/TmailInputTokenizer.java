/*
 * Splits autocomplete input into tokens separated by '@', so suggestions apply only to the text
 * between neighbouring '@' marks. For example, in "a@bc" with the cursor at 4, the token starts at
 * 2 and ends at 4. terminateToken appends no separator.
 */
package com.calsatec.chat.topic;

import android.widget.MultiAutoCompleteTextView;

/**
 * Tmail tokenizer
 *
 */
public class TmailInputTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /**
     * 返回最后一个'@'之后的位置（即是开始输入的起始位置）
     */
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) != '@') {
            i--;
        }
        return i;
    }

    /**
     * 返回输入的结束点，即刚好在下一个'@'的下标位置，没有则为文本长度
     */
    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == '@') {
                return i;
            } else {
                i++;
            }
        }
        return len;
    }

    /**
     * 原样返回text
     */
    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text;
    }
}
