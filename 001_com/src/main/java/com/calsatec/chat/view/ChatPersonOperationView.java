/*
 * Shows a horizontal row of actions for the other person in a one-to-one chat, as a drop-down over
 * a dimmed backdrop. initRecycleView must run first: it rebuilds mOperations and one evenly
 * weighted label per entry, and each label hands its own ChatPersonOperation to the listener.
 * setOperationView then shows or hides the panel based on that same list. Taps on the backdrop go
 * to blankOnClick, while the row itself absorbs taps.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.bean.ChatPersonOperation;
import com.calsatec.chat.utils.ChatUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊标题下拉出的对方操作面板：新话题（1）、视频通话（2）、打电话（3）、发短信（4）、看名片（5），
 * 打电话与发短信只在对方名片有电话时出现，新话题与视频通话不对普通邮箱地址出现。面板盖在消息列表上，
 * 点面板外的空白处回调 blankOnClick。没有任何操作（未初始化）时 {@link #setOperationView()} 不展开，返回 true，
 * 由调用方直接打开名片。
 */
public class ChatPersonOperationView extends FrameLayout {

    public static final int TYPE_NEW_TOPIC = 1;
    public static final int TYPE_VIDEO_CALL = 2;
    public static final int TYPE_DIAL = 3;
    public static final int TYPE_SMS = 4;
    public static final int TYPE_CARD = 5;

    /**
     * 面板的点击
     */
    public interface operationOnClick {
        void opirstionitemOnClick(ChatPersonOperation operation);

        void blankOnClick();
    }

    private final LinearLayout mRow;
    private final List<ChatPersonOperation> mOperations = new ArrayList<>();
    private operationOnClick mListener;

    public ChatPersonOperationView(Context context) {
        this(context, null);
    }

    public ChatPersonOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Semi-transparent black backdrop, hidden until setOperationView first shows it.
        setBackgroundColor(Color.parseColor("#66000000"));
        setVisibility(GONE);
        // The whole frame is clickable, so any tap outside the row reaches blankOnClick when a
        // listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.blankOnClick();
                }
            }
        });
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mRow.setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor"));
        // A clickable row absorbs taps on its own area, so they never fall through to the
        // backdrop's blankOnClick.
        mRow.setClickable(true);
        addView(mRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setInterfacts(operationOnClick listener) {
        mListener = listener;
    }

    /**
     * 按对方地址与电话建出操作项
     */
    public void initRecycleView(String talkerTmail, String myTmail, String phone) {
        // Clearing first means a repeated call replaces the items instead of appending; the row
        // views are rebuilt below to match.
        mOperations.clear();
        // The order of the adds fixes the left-to-right order. A non-email address with a phone
        // yields five items (new topic, video, dial, SMS, card); an email address with no phone
        // yields only the card.
        boolean email = ChatUtils.getInstance().isEmailAddress(talkerTmail);
        if (!email) {
            mOperations.add(new ChatPersonOperation(TYPE_NEW_TOPIC, myTmail, talkerTmail, phone));
            mOperations.add(new ChatPersonOperation(TYPE_VIDEO_CALL, myTmail, talkerTmail, phone));
        }
        if (!TextUtils.isEmpty(phone)) {
            mOperations.add(new ChatPersonOperation(TYPE_DIAL, myTmail, talkerTmail, phone));
            mOperations.add(new ChatPersonOperation(TYPE_SMS, myTmail, talkerTmail, phone));
        }
        // The card item is added unconditionally, so after any call the list is never empty.
        mOperations.add(new ChatPersonOperation(TYPE_CARD, myTmail, talkerTmail, phone));
        mRow.removeAllViews();
        for (final ChatPersonOperation operation : mOperations) {
            TextView item = new TextView(getContext());
            item.setText(labelOf(operation.getType()));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            item.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
            int pad = ScreenUtil.dp2px(14f);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.opirstionitemOnClick(operation);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so with five items each takes one
            // fifth.
            mRow.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * 展开或收起面板；没有操作项时不动并返回 true（应直接打开名片）
     */
    public boolean setOperationView() {
        // The list can be empty only if initRecycleView has never run, because that method always
        // adds the card.
        if (mOperations.isEmpty()) {
            setVisibility(GONE);
            return true;
        }
        // Each call flips the state, so a second call while the panel is open hides it.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
        return false;
    }

    static String labelOf(int type) {
        switch (type) {
            case TYPE_NEW_TOPIC:
                return "新话题";
            case TYPE_VIDEO_CALL:
                return "视频通话";
            case TYPE_DIAL:
                return "打电话";
            case TYPE_SMS:
                return "发短信";
            // Any type other than 1 to 4 lands here, TYPE_CARD included.
            default:
                return "名片";
        }
    }
}
