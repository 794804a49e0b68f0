/*
 * Builds its whole view tree in code and keeps one state value, mTag, naming what sits under the
 * input row: nothing, the keyboard, the emoji panel, the function panel or voice. Every switch
 * goes through showKeyBoard, showPanel, hideAllControlView or setVoiceMode, and changeTag reports
 * a new tag to the listener only when it differs. Pending content lives both as rows in the
 * pending area and as entries in mInputCache. That map and the edit text together decide whether
 * send or + shows and what send hands over. Until setOnInputPanelListener is called, the common
 * input type applies and most actions do nothing.
 */
package com.syvero.panel;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;
import com.calsatec.module.MessageModel;
import com.solbeto.router.Resolve;
import com.syvero.panel.adapter.ChatEmojiGridViewAdapter;
import com.syvero.panel.bean.EmojiItem;
import com.syvero.panel.bean.EmojiPack;
import com.syvero.panel.bean.ItemApp;
import com.syvero.panel.bean.TNPNoticeMenu;
import com.syvero.panel.utils.MessageInputExtensibleUtils;
import com.syvero.panel.widgets.MessageHelperView;
import com.syvero.panel.widgets.TextProgressBar;
import com.syvero.tutils.ThemeConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天与新建话题底部的输入栏。自上而下：辅助条（聊天页给的辅助视图）、待发内容区（引用的消息等，
 * 附带一份按消息 id 的缓存）、输入行（语音/键盘切换、输入框或"按住 说话"、表情、"+"、发送）、
 * 面板区（表情面板或功能面板：照片、拍摄、位置、文件、名片）。
 * 用户的每个动作都交给 {@link OnInputPanelListener}：发送文字或待发内容、选图、拍摄、功能项、表情、
 * 按住说话（由监听方再调 {@link #onVoiceRequest(int, long, PanelVoicePopWindow.OnVoiceRecordListener)}
 * 开始、结束录音）等。通用输入类型（话题、邮件）没有语音。
 */
public class MessageControlBar extends LinearLayout {

    /**
     * These values are passed to onTagChanged; TAG_VOICE means the hold-to-talk button replaces
     * the edit text.
     */
    public static final int TAG_NONE = 0;
    public static final int TAG_KEYBOARD = 1;
    public static final int TAG_EMOJI = 2;
    public static final int TAG_FUNCTION = 3;
    public static final int TAG_VOICE = 4;

    /**
     * 权限结果里语音的请求类型
     */
    static final int REQUEST_TYPE_VOICE = 1;

    /**
     * Built-in text emoji, each passed twice to the EmojiItem constructor in loadEmoji, ahead of
     * any downloaded packs.
     */
    private static final String[] DEFAULT_EMOJI = {"\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE0A",
            "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764",
            "\uD83C\uDF89", "\uD83C\uDF39", "\u2615", "\uD83C\uDF7A"};

    /**
     * 输入栏把用户动作交给聊天页或新建话题页
     */
    public interface OnInputPanelListener {
        /**
         * action is a MotionEvent action; elapsed is 0 on press and otherwise the milliseconds
         * since the press.
         */
        void onVoiceRequest(int action, long elapsed);

        void onVideoRequest();

        /**
         * Called with false from the photo cell of the function panel.
         */
        void onPhotoRequest(boolean isSendPic);

        void onFunctionIconRequest();

        /**
         * Receives the TNPNoticeMenu object of a menu cell, after the bar has already closed the
         * keyboard and the panel.
         */
        void onFunctionRequest(TNPNoticeMenu menu);

        void onSendGifFaceRequest(EmojiItem emoji);

        void onSendAppRequest(ItemApp app);

        /**
         * Returning true makes the bar empty the edit text and the pending area; cache is a copy
         * of the pending map.
         */
        boolean onSendTextRequest(String text, Map<String, Object> cache, boolean isSendSecret);

        /**
         * Used when the text is blank but pending content exists; true clears only the pending
         * area.
         */
        boolean onSendInputRequest(Map<String, Object> cache, boolean isSendSecret);

        void onTextRequest(String text);

        /**
         * The return value decides whether the long click on send is consumed.
         */
        boolean onSendLongClickRequest(String text, Map<String, Object> cache);

        /**
         * Fired only when the tag actually changes.
         */
        void onTagChanged(int tag);

        /**
         * Returning true takes the touch away from the bar's child views.
         */
        boolean onInterceptTouchPanelView(MotionEvent event);

        void onAfterTextChanged(Editable s);

        void onChatEditCopy(String localImgUrl, String bigImgUrl);

        void onChatAtMember();

        void openFaceDetail(String packId, String packageName);

        /**
         * Given the emoji adapter rather than the tapped item.
         */
        void onDownloadEmoji(TextProgressBar progressBar, ChatEmojiGridViewAdapter adapter);

        void onGotoFaceShop();

        /**
         * Asked with RECORD_AUDIO on each press of hold-to-talk; false means no recording starts.
         */
        boolean hasPanelPermission(String... permissions);

        void onHelperAction(int action);

        /**
         * Called on every text change, before the @ check.
         */
        void onMessageInput();
    }

    private OnInputPanelListener mListener;
    /**
     * Default until setOnInputPanelListener replaces it; it controls voice availability, @
     * handling and the function menus.
     */
    private int mInputType = MessageInputExtensibleUtils.INPUT_COMMON_TYPE;
    private final MessageHelperView mHelperView;
    private final LinearLayout mInputViewContainer;
    /**
     * Pending content keyed by message id, kept in insertion order; whether it is empty drives the
     * send button and whether the pending area stays.
     */
    private final Map<String, Object> mInputCache = new LinkedHashMap<>();
    private final LinearLayout mActionRow;
    private final TextView mVoiceSwitch;
    private final EditText mEditText;
    private final TextView mHoldToTalk;
    private final TextView mEmojiButton;
    private final TextView mFunctionButton;
    private final TextView mSendButton;
    private final FrameLayout mPanelContainer;
    private final GridView mEmojiGrid;
    private final GridView mFunctionGrid;
    private final ChatEmojiGridViewAdapter mEmojiAdapter;
    private final FunctionAdapter mFunctionAdapter = new FunctionAdapter();
    private ViewGroup mHelperViewGroup;
    /**
     * Replaced on each new press unless the current one is still recording.
     */
    private PanelVoicePopWindow mVoicePop;
    private int mTag = TAG_NONE;
    /**
     * Gates the voice, emoji and + buttons; it is set false when recording starts and set back
     * only through setSwitchAllow.
     */
    private boolean mSwitchAllow = true;
    /**
     * Tracked from this class's own show and hide calls, not read back from the input method.
     */
    private boolean mKeyboardShown;
    private boolean mVoiceMode;
    /**
     * Whether the finger was last seen inside the hold-to-talk button; the voice pop's cancel mode
     * follows it.
     */
    private boolean mVoiceInside = true;
    /**
     * SystemClock.uptimeMillis at the last accepted press, the base for elapsed.
     */
    private long mVoiceDownTime;

    public MessageControlBar(Context context) {
        this(context, null);
    }

    public MessageControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor"));

        // Children are added top to bottom in this order, which is their on-screen stacking.
        mHelperView = new MessageHelperView(context);
        addView(mHelperView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHelperView.setOnHelperActionListener(new MessageHelperView.OnHelperActionListener() {
            @Override
            public void onHelperAction(int action) {
                if (mListener != null) {
                    mListener.onHelperAction(action);
                }
            }
        });

        mInputViewContainer = new LinearLayout(context);
        mInputViewContainer.setOrientation(VERTICAL);
        mInputViewContainer.setVisibility(GONE);
        addView(mInputViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mActionRow = new LinearLayout(context);
        mActionRow.setOrientation(HORIZONTAL);
        mActionRow.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(6);
        mActionRow.setPadding(pad, pad, pad, pad);
        addView(mActionRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mVoiceSwitch = button("语音");
        mEditText = new EditText(context);
        mEditText.setMaxLines(4);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mEditText.setBackground(roundRect(0xFFFFFFFF));
        mEditText.setPadding(dp(8), dp(6), dp(8), dp(6));
        mHoldToTalk = button("按住 说话");
        mHoldToTalk.setBackground(roundRect(0xFFFFFFFF));
        mHoldToTalk.setVisibility(GONE);
        mEmojiButton = button("表情");
        mFunctionButton = button("+");
        mSendButton = button("发送");
        mSendButton.setVisibility(GONE);
        mActionRow.addView(mVoiceSwitch);
        // The edit text and hold-to-talk share weight 1 in one slot, and setVoiceMode keeps
        // exactly one of them visible.
        mActionRow.addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mActionRow.addView(mHoldToTalk, new LayoutParams(0, dp(38), 1f));
        mActionRow.addView(mEmojiButton);
        mActionRow.addView(mFunctionButton);
        mActionRow.addView(mSendButton);

        mPanelContainer = new FrameLayout(context);
        mPanelContainer.setVisibility(GONE);
        // Fixed 200dp panel area; both grids are stacked inside it, and showPanel decides which
        // one is visible.
        addView(mPanelContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
        mEmojiGrid = new GridView(context);
        mEmojiGrid.setNumColumns(7);
        mEmojiAdapter = new ChatEmojiGridViewAdapter(context);
        mEmojiGrid.setAdapter(mEmojiAdapter);
        mPanelContainer.addView(mEmojiGrid);
        mFunctionGrid = new GridView(context);
        mFunctionGrid.setNumColumns(4);
        mFunctionGrid.setAdapter(mFunctionAdapter);
        mPanelContainer.addView(mFunctionGrid);

        // Runs last because the listeners and the emoji load use the views and adapters created
        // above.
        initEvents();
        loadEmoji();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5, so 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(4));
        return drawable;
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setTextColor(ThemeConfigUtil.getColor("txt_button_Color"));
        view.setPadding(dp(8), dp(6), dp(8), dp(6));
        return view;
    }

    private void initEvents() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener == null) {
                    return;
                }
                mListener.onMessageInput();
                // count == 1 limits this to a single typed character, so pasting "@abc" gives
                // count 4 and opens nothing; only group input reacts.
                if (count == 1 && s.charAt(start) == '@'
                        && mInputType == MessageInputExtensibleUtils.INPUT_GROUP_TYPE) {
                    mListener.onChatAtMember();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs even without a listener, so the send and + buttons always match the text.
                refreshSendButton();
                if (mListener != null) {
                    mListener.onAfterTextChanged(s);
                }
            }
        });
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the edit text closes any panel and marks the keyboard as shown;
                // returning false lets the EditText still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hidePanel();
                    mKeyboardShown = true;
                    changeTag(TAG_KEYBOARD);
                }
                return false;
            }
        });
        mVoiceSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSwitchAllow) {
                    return;
                }
                if (mVoiceMode) {
                    setVoiceMode(false);
                    showKeyBoard();
                } else {
                    // hideAllControlView reports TAG_NONE first, since voice mode is still off,
                    // and TAG_VOICE follows, so leaving the keyboard gives the listener two tag
                    // changes.
                    hideAllControlView();
                    setVoiceMode(true);
                    changeTag(TAG_VOICE);
                }
            }
        });
        mHoldToTalk.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHoldToTalkTouch(v, event);
            }
        });
        mEmojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSwitchAllow) {
                    return;
                }
                // The emoji button toggles: a second press returns to the keyboard instead of only
                // closing the panel.
                if (mTag == TAG_EMOJI) {
                    showKeyBoard();
                } else {
                    setVoiceMode(false);
                    showPanel(TAG_EMOJI);
                }
            }
        });
        mFunctionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSwitchAllow) {
                    return;
                }
                // A second press closes everything, and onFunctionIconRequest fires only when the
                // panel opens.
                if (mTag == TAG_FUNCTION) {
                    hideAllControlView();
                } else {
                    showPanel(TAG_FUNCTION);
                    if (mListener != null) {
                        mListener.onFunctionIconRequest();
                    }
                }
            }
        });
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        mSendButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hands over a copy of the pending map, as send does.
                return mListener != null && mListener.onSendLongClickRequest(getChatEditText(),
                        new HashMap<>(mInputCache));
            }
        });
        mEmojiAdapter.setOnEmojiClickListener(new ChatEmojiGridViewAdapter.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiItem item) {
                // GIF items go out as their own message; other items insert their icon text at the
                // cursor, and an item with empty icon text does nothing.
                if (item.isGif()) {
                    if (mListener != null) {
                        mListener.onSendGifFaceRequest(item);
                    }
                } else if (!TextUtils.isEmpty(item.getEmojiIcon())) {
                    appendString(item.getEmojiIcon());
                }
            }

            @Override
            public void onEmojiLongClick(EmojiItem item) {
                if (mListener != null) {
                    mListener.openFaceDetail(item.getEmojiPackId(), item.getEmojiDesc());
                }
            }

            @Override
            public void onEmojiDownload(TextProgressBar progressBar, EmojiItem item) {
                if (mListener != null) {
                    mListener.onDownloadEmoji(progressBar, mEmojiAdapter);
                }
            }
        });
        mFunctionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFunctionItemClick(position);
            }
        });
    }

    /**
     * 表情面板：内置的文字表情，加上"我的表情包"中的表情，最后一格进表情商店
     */
    private void loadEmoji() {
        // Built-ins show at once; each pack from getMyEmojiGroups then triggers its own request,
        // and its items are added when that request answers.
        List<EmojiItem> items = new ArrayList<>();
        for (String emoji : DEFAULT_EMOJI) {
            items.add(new EmojiItem(emoji, emoji));
        }
        mEmojiAdapter.setList(items);
        MessageModel.getInstance().getMyEmojiGroups(new Resolve<List<EmojiPack>>() {
            @Override
            public void call(List<EmojiPack> packs) {
                // A null pack list leaves the grid with the built-ins only.
                if (packs == null) {
                    return;
                }
                for (EmojiPack pack : packs) {
                    MessageModel.getInstance().getEmojisByPackId(pack.getEmojiPackId(), new Resolve<List<EmojiItem>>() {
                        @Override
                        public void call(List<EmojiItem> emojiItems) {
                            mEmojiAdapter.addItems(emojiItems);
                        }
                    });
                }
            }
        });
    }

    private void onFunctionItemClick(int position) {
        if (mListener == null) {
            return;
        }
        Object item = mFunctionAdapter.getItem(position);
        // Keyboard and panel are closed before any cell action, so a launched screen starts with
        // the bar collapsed.
        hideAllControlView();
        // Fixed cells are matched by their label strings; a TNPNoticeMenu cell goes to
        // onFunctionRequest, and an object of any other type is ignored.
        if (FunctionAdapter.PHOTO.equals(item)) {
            mListener.onPhotoRequest(false);
        } else if (FunctionAdapter.CAMERA.equals(item)) {
            mListener.onVideoRequest();
        } else if (FunctionAdapter.SHOP.equals(item)) {
            mListener.onGotoFaceShop();
        } else if (item instanceof TNPNoticeMenu) {
            mListener.onFunctionRequest((TNPNoticeMenu) item);
        }
    }

    private boolean onHoldToTalkTouch(View v, MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        // Computed from the previous press before the switch; the DOWN branch ignores it and
        // reports 0.
        long elapsed = SystemClock.uptimeMillis() - mVoiceDownTime;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without audio permission the press is still consumed, but no recording starts
                // and the start time is left unchanged.
                if (!mListener.hasPanelPermission(Manifest.permission.RECORD_AUDIO)) {
                    return true;
                }
                mVoiceDownTime = SystemClock.uptimeMillis();
                mVoiceInside = true;
                mListener.onVoiceRequest(MotionEvent.ACTION_DOWN, 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Inside means within the button's own bounds, and only crossings are reported: on
                // a 300px-wide button, moving from x 150 to x -5 gives one MOVE, and further moves
                // outside give none.
                boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth()
                        && event.getY() >= 0 && event.getY() <= v.getHeight();
                if (inside != mVoiceInside) {
                    mVoiceInside = inside;
                    mListener.onVoiceRequest(MotionEvent.ACTION_MOVE, elapsed);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onVoiceRequest(event.getAction(), elapsed);
                return true;
            default:
                // Every action returns true, so the button keeps the whole gesture.
                return true;
        }
    }

    /**
     * 录音的开始、移动（手指是否还在按钮上）、结束、中断；由监听方在 onVoiceRequest 中回调过来，
     * 录音结果交给 recordListener
     */
    public void onVoiceRequest(int action, long elapsed, PanelVoicePopWindow.OnVoiceRecordListener recordListener) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A second press while the pop is still recording is ignored.
                if (mVoicePop != null && mVoicePop.isRecording()) {
                    return;
                }
                setSwitchAllow(false);
                mHoldToTalk.setText("松开 结束");
                mVoicePop = new PanelVoicePopWindow(getContext());
                // The pop is anchored on the helper view group when one was set, otherwise on this
                // bar.
                mVoicePop.start(mHelperViewGroup != null ? mHelperViewGroup : this, recordListener);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVoicePop != null) {
                    // Reads mVoiceInside from the touch handler, so cancel mode is on while the
                    // finger is outside the button.
                    mVoicePop.setCancelMode(!mVoiceInside);
                }
                break;
            case MotionEvent.ACTION_UP:
                mHoldToTalk.setText("按住 说话");
                if (mVoicePop != null) {
                    // finish gets the press duration, whereas ACTION_CANCEL below aborts instead.
                    mVoicePop.finish(elapsed);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mHoldToTalk.setText("按住 说话");
                if (mVoicePop != null) {
                    mVoicePop.abort();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 权限已授予：按住说话要再按一次才开始录音，这里没有要做的
     */
    public void onPermissionGranted(int requestType, List<String> permissions) {
    }

    /**
     * 权限被拒绝：语音请求时结束正在进行的录音
     */
    public void onPermissionDenied(int requestType, List<String> permissions) {
        // Only a voice request with a recording in progress is ended; other request types or an
        // idle pop change nothing.
        if (requestType == REQUEST_TYPE_VOICE && mVoicePop != null && mVoicePop.isRecording()) {
            mVoicePop.abort();
            mHoldToTalk.setText("按住 说话");
        }
    }

    private void send() {
        if (mListener == null) {
            return;
        }
        String text = getChatEditText();
        // The listener gets a copy, so adding or removing keys in it does not touch the bar's own
        // map.
        Map<String, Object> cache = new HashMap<>(mInputCache);
        // Whitespace-only text counts as empty; with nothing pending the press does nothing and
        // the whitespace stays in the edit text.
        if (TextUtils.isEmpty(text.trim())) {
            if (cache.isEmpty()) {
                return;
            }
            if (mListener.onSendInputRequest(cache, false)) {
                clearInputViews();
            }
        } else if (mListener.onSendTextRequest(text, cache, false)) {
            mEditText.setText("");
            clearInputViews();
        }
    }

    private void refreshSendButton() {
        // Any character, even a space, counts as content, so "  " shows send, although send then
        // does nothing unless something is pending.
        boolean hasContent = mEditText.length() > 0 || !mInputCache.isEmpty();
        mSendButton.setVisibility(hasContent ? VISIBLE : GONE);
        // Send and + are never visible together.
        mFunctionButton.setVisibility(hasContent ? GONE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener != null && mListener.onInterceptTouchPanelView(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInputPanelListener(OnInputPanelListener listener, int inputType) {
        mListener = listener;
        mInputType = inputType;
        mHelperView.setInputType(inputType);
        // Input types without voice hide the switch and leave voice mode if it was on.
        mVoiceSwitch.setVisibility(MessageInputExtensibleUtils.hasVoice(inputType) ? VISIBLE : GONE);
        if (!MessageInputExtensibleUtils.hasVoice(inputType)) {
            setVoiceMode(false);
        }
        // Menus come from MessageInputExtensibleUtils for the new input type and replace any
        // earlier ones.
        mFunctionAdapter.setMenus(MessageInputExtensibleUtils.getFunctionMenus(getContext(), inputType));
    }

    public int getInputType() {
        return mInputType;
    }

    /**
     * 聊天页内容的外层容器，录音提示框显示在它中间
     */
    public void setHelperViewGroup(ViewGroup viewGroup) {
        mHelperViewGroup = viewGroup;
    }

    public void addHelperCustomView(View view, ViewGroup.LayoutParams params) {
        mHelperView.setContent(view, params);
    }

    /**
     * 输入框的提示文字
     */
    public void setHelperMark(String mark) {
        mEditText.setHint(mark);
    }

    public ViewGroup getActionContainer() {
        return mActionRow;
    }

    /**
     * 加入一组待发内容，cache 为这组内容（按消息 id）
     */
    public void addInputViewGroup(View view, Map<String, Object> cache, ViewGroup.LayoutParams params) {
        // A null view is ignored, together with its cache.
        if (view == null) {
            return;
        }
        if (params == null) {
            mInputViewContainer.addView(view);
        } else {
            mInputViewContainer.addView(view, params);
        }
        if (cache != null) {
            // An entry with an existing id replaces the old value.
            mInputCache.putAll(cache);
        }
        mInputViewContainer.setVisibility(VISIBLE);
        refreshSendButton();
    }

    /**
     * 删掉一项待发内容；全部删完时收起待发内容区
     */
    public void deleteInputView(View view, String msgId) {
        // Removal is by msgId only; rows stay until the last id is gone, and then every row is
        // dropped together.
        mInputCache.remove(msgId);
        if (mInputCache.isEmpty()) {
            clearInputViews();
        }
        refreshSendButton();
    }

    private void clearInputViews() {
        mInputCache.clear();
        mInputViewContainer.removeAllViews();
        mInputViewContainer.setVisibility(GONE);
        refreshSendButton();
    }

    public String getChatEditText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        setVoiceMode(false);
        mEditText.setText(text);
        mEditText.setSelection(mEditText.length());
    }

    /**
     * 在光标处插入文字
     */
    public void appendString(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        setVoiceMode(false);
        // Selection indices can be -1 or reversed, so they are clamped to 0 and ordered, and any
        // selected text is replaced: "hi" with the cursor at 1 becomes "hXi" when X is inserted.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        mEditText.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    /**
     * 把文字放回输入框（插在光标处）
     */
    public void addInputEdit(String text) {
        appendString(text);
        mEditText.requestFocus();
    }

    /**
     * 在刚输入的"@"之后插入被@的名字
     */
    public void insertInAtFeed(String name) {
        // Adds a space after the name so that the next typed text is separated from it.
        appendString(name + " ");
    }

    public void clearString() {
        mEditText.setText("");
    }

    public void setSwitchAllow(boolean allow) {
        mSwitchAllow = allow;
    }

    /**
     * 切到文字输入并让输入框得到焦点，show 为 true 时弹出键盘
     */
    public void selectEdit(boolean show) {
        setVoiceMode(false);
        mEditText.requestFocus();
        if (show) {
            showKeyBoard();
        }
    }

    public boolean isPanelShow() {
        return mPanelContainer.getVisibility() == VISIBLE;
    }

    public boolean isKeyBoardShow() {
        // Reflects mKeyboardShown, so a keyboard the system closed outside these methods is not
        // seen here.
        return mKeyboardShown;
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; in that case only the flag changes.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        mKeyboardShown = false;
    }

    private void showKeyBoard() {
        // Also leaves voice mode, so the edit text is visible before it takes focus and the
        // keyboard is requested.
        hidePanel();
        setVoiceMode(false);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, 0);
        }
        mKeyboardShown = true;
        changeTag(TAG_KEYBOARD);
    }

    /**
     * 收起键盘与面板
     */
    public void hideAllControlView() {
        hidePanel();
        hideKeyBoard();
        // In voice mode the tag returns to TAG_VOICE, since hold-to-talk stays on screen.
        changeTag(mVoiceMode ? TAG_VOICE : TAG_NONE);
    }

    private void hidePanel() {
        mPanelContainer.setVisibility(GONE);
    }

    private void showPanel(int tag) {
        // The keyboard is hidden before the panel shows, and exactly one of the two grids is made
        // visible.
        hideKeyBoard();
        mEmojiGrid.setVisibility(tag == TAG_EMOJI ? VISIBLE : GONE);
        mFunctionGrid.setVisibility(tag == TAG_FUNCTION ? VISIBLE : GONE);
        mPanelContainer.setVisibility(VISIBLE);
        changeTag(tag);
    }

    private void setVoiceMode(boolean voice) {
        // A request for voice is dropped for input types without voice, so callers can pass true
        // without checking.
        mVoiceMode = voice && MessageInputExtensibleUtils.hasVoice(mInputType);
        mEditText.setVisibility(mVoiceMode ? GONE : VISIBLE);
        mHoldToTalk.setVisibility(mVoiceMode ? VISIBLE : GONE);
        mVoiceSwitch.setText(mVoiceMode ? "键盘" : "语音");
    }

    private void changeTag(int tag) {
        if (mTag != tag) {
            mTag = tag;
            if (mListener != null) {
                mListener.onTagChanged(tag);
            }
        }
    }

    /**
     * 功能面板的格子：照片、拍摄、各菜单项
     */
    private class FunctionAdapter extends ArrayListAdapter<Object> {
        static final String PHOTO = "照片";
        static final String CAMERA = "拍摄";
        static final String SHOP = "表情商店";

        FunctionAdapter() {
            super(getContext());
            // Without menus, the grid shows only photo, camera and face shop.
            setMenus(null);
        }

        void setMenus(List<TNPNoticeMenu> menus) {
            // Fills the inherited mList in fixed order: photo, camera, the given menus, then face
            // shop last.
            mList.clear();
            mList.add(PHOTO);
            mList.add(CAMERA);
            if (menus != null) {
                mList.addAll(menus);
            }
            mList.add(SHOP);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView; menu cells show their title and fixed cells their label
            // text, each 80dp tall.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            Object item = mList.get(position);
            view.setText(item instanceof TNPNoticeMenu ? ((TNPNoticeMenu) item).getTitle() : String.valueOf(item));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            view.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(80)));
            return view;
        }
    }
}
