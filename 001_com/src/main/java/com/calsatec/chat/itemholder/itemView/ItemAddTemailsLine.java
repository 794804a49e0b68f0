/*
 * Builds a receiver entry row with a label, an autocomplete text field and an add button. Each
 * accepted receiver is kept in an insertion-ordered map keyed by its id and is drawn in the field
 * as one span. Builder creates the row and drives it. The field's key, item and focus listeners
 * turn the typed text after mInputStartIndex into a map entry through setTmailTextMark, which
 * redraws every entry with setTmailText and reports the map to OnTmailChangeListener. The text
 * watcher rebuilds domain suggestions and drops an entry when the deleted text matches its key.
 */
package com.calsatec.chat.itemholder.itemView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.bean.CreateChatReceiverBean;
import com.calsatec.chat.customviews.NoCursorChangedEdit;
import com.calsatec.chat.customviews.ReplaceTextSpan;
import com.calsatec.chat.customviews.TmailAutoCompleteTextView;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.topic.TmailInputTokenizer;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.utils.CursorColorUtils;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.notification.utils.IMThemeUtil;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemAddTemailsLine implements IBaseItemView {
    private TextView mLeftTextView;
    private TmailAutoCompleteTextView mMailAutoTextView;
    private ImageView mAddTmailIcon;
    private View mAddTmailButton;
    private Context mContext;
    private View mView;
    private OnItemClickListener mItemClickListener;
    private OnTmailChangeListener mTmailChangeListener;
    /**
     * Receivers in the order they were first added, keyed by tmail id; putting an existing key
     * again replaces its bean but keeps its position. Builder.setReceiveMap can swap in the
     * caller's own map object.
     */
    private Map<String, CreateChatReceiverBean> mReceiveMap = new LinkedHashMap<>();
    /**
     * Offset in the field's text where unmarked typed input begins. setTmailText sets it to the
     * length of the rebuilt span text, so marked ids "a@x" and "b@y" make it 6.
     */
    private int mInputStartIndex;
    /**
     * The whole field text just before the latest edit, which afterTextChanged compares against to
     * find what was deleted.
     */
    private String mInputStart;

    /**
     * Private, so instances are made only through Builder; createView must run before initEvent
     * because the listeners are attached to views it looks up.
     */
    private ItemAddTemailsLine(Context context, ViewGroup viewGroup) {
        mContext = context;
        mView = createView(context, viewGroup);
        initEvent();
    }

    private void initEvent() {
        mAddTmailButton.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onAddClick(v);
                }
            }
        });

        // The field's own key callbacks: delete only reports the current map, while the next key
        // commits the pending input as a receiver.
        mMailAutoTextView.setKeyDownListener(new NoCursorChangedEdit.KeyDownListener() {
            @Override
            public void onKeyDel() {
                if (mTmailChangeListener != null) {
                    mTmailChangeListener.onTmailChange(mReceiveMap);
                }
            }

            @Override
            public void onKeyNext() {
                int end = mMailAutoTextView.getSelectionEnd();
                String input = mMailAutoTextView.getText().toString();
                // Pending input is the text from mInputStartIndex up to the cursor with spaces
                // removed; for text "a@x bo b" with index 3 and the cursor at 8 it yields "bob".
                if (!TextUtils.isEmpty(input) && end > mInputStartIndex) {
                    input = input.substring(mInputStartIndex, end).replace(" ", "");
                    setTmailTextMark(input);
                }
                // When something was committed, setTmailTextMark has already reported the map
                // once; with nothing pending this is the only report.
                if (mTmailChangeListener != null) {
                    mTmailChangeListener.onTmailChange(mReceiveMap);
                }
            }
        });

    }

    private View createView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_temails_line, viewGroup, false);
        mLeftTextView = (TextView) view.findViewById(R.id.selected_receiver_item_tv);
        mMailAutoTextView = (TmailAutoCompleteTextView) view.findViewById(R.id.selected_tmail_edt);
        mAddTmailIcon = (ImageView) view.findViewById(R.id.add_tmail_iv);
        mAddTmailButton = view.findViewById(R.id.add_tmail_btn);

        IMSkinUtils.setViewBgColor(view, "list_background_color");
        IMSkinUtils.setTextColor(mLeftTextView, "text_subtitle_color");
        CursorColorUtils.setCursorColor(mMailAutoTextView, ThemeConfigUtil.getColor("com_cursorColor"));
        IMSkinUtils.setEditTextColor(mMailAutoTextView, "text_main_color", "text_placeholder_color");
        IMThemeUtil.setDrawableBGWithThemeColor(mAddTmailIcon, "create_new_chat_add_tmail");

        initMailAuto();

        return view;
    }

    /**
     * The adapter, text watcher and focus listener are set up only when the contact manager
     * returns at least one domain; with none, mInputStartIndex changes only through setTmailText.
     */
    private void initMailAuto() {
        List<CdtpDomain> domains = ContactManager.getInstance()
                .getAllDominlist();
        if (domains != null && !domains.isEmpty()) {
            final List<String> temailDomains = new ArrayList<>();
            for (CdtpDomain cdtpDomain : domains) {
                temailDomains.add(cdtpDomain.getDomain());
            }
            // The adapter gets its own copy of the list, so later edits to temailDomains reach it
            // only through the clear and addAll calls in onTextChanged.
            final MyAdapter mailAdapter = new MyAdapter(mContext, R.layout.item_auto_list, new ArrayList<>(temailDomains));
            mMailAutoTextView.setAdapter(mailAdapter);
            mMailAutoTextView.setDropDownHeight(ScreenUtil.dp2px(200f));
            mMailAutoTextView.setTokenizer(new TmailInputTokenizer());
            mMailAutoTextView
                    .setDropDownBackgroundDrawable(new ColorDrawable(ThemeConfigUtil.getColor("backgroundColor")));
            mMailAutoTextView.setDropDownWidth(ScreenUtil.widthPixels);
            mMailAutoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The picked suggestion row's text, which is already the pending input joined
                    // to a domain, is committed as a receiver.
                    String input = ((TextView) view).getText().toString();
                    setTmailTextMark(input);
                }
            });

            mMailAutoTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Records the text before the edit for the deletion check in afterTextChanged.
                    if (s != null) {
                        mInputStart = s.toString();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text resets the index and drops every receiver, whether the user
                    // cleared it or setTmailText cleared it because the map was empty.
                    if (TextUtils.isEmpty(s)) {
                        mInputStartIndex = 0;
                        mReceiveMap.clear();
                    } else if (s.length() > mInputStartIndex) { // 添加内容了

                        // Suggestions become the pending text joined to each domain: pending "bob"
                        // with domains "x.cn" and "y.cn" gives "bobx.cn" and "boby.cn".
                        CharSequence preStr = s.subSequence(mInputStartIndex, s.length());
                        temailDomains.clear();
                        for (CdtpDomain cdtpDomain : domains) {
                            temailDomains.add(preStr + cdtpDomain.getDomain());
                        }

                        mailAdapter.clear();
                        mailAdapter.addAll(temailDomains);
                        mailAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        mInputStartIndex = 0;
                    } else {
                        if (!TextUtils.isEmpty(mInputStart) && s.length() < mInputStart.length()) { // 输入框内容消失了
                            String change;
                            // Removing every occurrence of the new text from the old text leaves
                            // the deleted part, and that part is dropped if it equals a key. For
                            // example, old "a@xb@y" and new "a@x" leave "b@y", which is removed
                            // and reported.
                            change = mInputStart.replace(s, "");
                            if (!TextUtils.isEmpty(change) && mReceiveMap != null) {
                                if (mReceiveMap.containsKey(change)) {
                                    mReceiveMap.remove(change);
                                }
                                if (mTmailChangeListener != null) {
                                    mTmailChangeListener.onTmailChange(mReceiveMap);
                                }
                            }
                        }

                        // Keeps the index from pointing past the end once text has been deleted.
                        if (mInputStartIndex >= s.length()) {
                            mInputStartIndex = s.length();
                        } else {
                            String input = s.toString().substring(mInputStartIndex, s.length());
                        }
                    }
                }
            });

            // On losing focus, the pending input after the marked receivers becomes a receiver
            mMailAutoTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String input = ((TextView) v).getText().toString();
                        int end = input.length();
                        // Unlike the next key, this takes all text from the index to the end, not
                        // just up to the cursor.
                        if (!TextUtils.isEmpty(input) && end > mInputStartIndex) {
                            input = input.substring(mInputStartIndex, end).replace(" ", "");
                            setTmailTextMark(input);
                        }
                    }
                }
            });

        }

    }

    /**
     * Commits input as a receiver keyed by its text with spaces removed, redraws the field showing
     * nicknames where known, and then reports the map; empty input does nothing.
     */
    public void setTmailTextMark(String input) {
        if (!TextUtils.isEmpty(input)) {
            CreateChatReceiverBean bean = new CreateChatReceiverBean();
            bean.setTmailId(input.replace(" ", ""));

            if (mReceiveMap != null) {
                mReceiveMap.put(bean.getTmailId(), bean);
            }
            setTmailText(true);

            if (mTmailChangeListener != null) {
                mTmailChangeListener.onTmailChange(mReceiveMap);
            }
        }
    }

    /**
     * Adds each detail that has a non-empty tmail, carrying its nickname, and reports the map
     * after every addition. It does not redraw the field, so setTmailText has to be called
     * afterwards, as the Builder chain allows.
     */
    public void addToReceiveMap(List<TmailDetail> tmailDetails) {
        if (tmailDetails != null && tmailDetails.size() > 0) {
            for (TmailDetail joinTmail : tmailDetails) {
                if (joinTmail == null || TextUtils.isEmpty(joinTmail.getTmail())) {
                    continue;
                }

                CreateChatReceiverBean receiverBean = new CreateChatReceiverBean();
                receiverBean.setTmailId(joinTmail.getTmail());
                receiverBean.setNickName(joinTmail.getNickname());
                mReceiveMap.put(joinTmail.getTmail(), receiverBean);
                if (mTmailChangeListener != null) {
                    mTmailChangeListener.onTmailChange(mReceiveMap);
                }
            }
        }
    }

    /**
     * Adds one receiver without a nickname, reports the map and then redraws the field.
     */
    public void addTalkTmailToReceiveMap(String talkTmail) {

        if (!TextUtils.isEmpty(talkTmail)) {
            CreateChatReceiverBean receiverBean = new CreateChatReceiverBean();
            receiverBean.setTmailId(talkTmail);
            mReceiveMap.put(talkTmail, receiverBean);
            if (mTmailChangeListener != null) {
                mTmailChangeListener.onTmailChange(mReceiveMap);
            }

            setTmailText(true);
        }
    }

    /**
     * Removes the most recently inserted receiver and redraws the field; the change listener is
     * not called here.
     */
    public void deleteLastTmail() {
        if (mReceiveMap != null && !mReceiveMap.isEmpty()) {
            Map.Entry<String, CreateChatReceiverBean> entry = getLastTmail();
            String key = entry.getKey();
            mReceiveMap.remove(key);

            setTmailText(true);
        }
    }

    /**
     * LinkedHashMap gives no direct access to its tail, so the entries are walked to the last one.
     * It returns null for an empty map, which the caller rules out.
     */
    private Map.Entry<String, CreateChatReceiverBean> getLastTmail() {
        Iterator<Map.Entry<String, CreateChatReceiverBean>> iterator = mReceiveMap.entrySet().iterator();
        Map.Entry<String, CreateChatReceiverBean> lastEntry = null;
        while (iterator.hasNext()) {
            lastEntry = iterator.next();
        }
        return lastEntry;
    }


    /**
     * Rebuilds the whole field text from the map. Each receiver adds its tmail id as the
     * underlying text, covered by one ReplaceTextSpan that draws the nickname (when asked for and
     * present) or the id. Beans without an id are skipped, and if none remain the text and index
     * stay unchanged. A null or empty map clears the field.
     */
    public void setTmailText(boolean isShowNickname) {
        if (mReceiveMap != null && !mReceiveMap.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Iterator<Map.Entry<String, CreateChatReceiverBean>> iterator = mReceiveMap.entrySet().iterator();
            float textSize = mMailAutoTextView.getTextSize();
            while (iterator.hasNext()) {
                Map.Entry<String, CreateChatReceiverBean> entry = iterator.next();
                CreateChatReceiverBean bean = entry.getValue();
                if (bean == null || TextUtils.isEmpty(bean.getTmailId())) {
                    continue;
                }


                String input;
                if (isShowNickname) {
                    if (!TextUtils.isEmpty(bean.getNickName())) {
                        input = bean.getNickName();
                    } else {
                        input = bean.getTmailId();
                    }
                } else {
                    input = bean.getTmailId();
                }

                if (!TextUtils.isEmpty(input)) {
                    int color;
                    // The text color is chosen per receiver by NewTopicHelper.isMatchReceiver on
                    // its id.
                    if (NewTopicHelper.isMatchReceiver(bean.getTmailId())) {
                        color = ThemeConfigUtil.getColor("text_main_color2");
                    } else {
                        color = mContext.getResources().getColor(R.color.c14);
                    }

                    SpannableString spannableString = new SpannableString(bean.getTmailId());
                    spannableString.setSpan(
                            new ReplaceTextSpan(ThemeConfigUtil.getColor("mail_normalColor"), color, input,
                                    textSize,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(spannableString);
                }
            }

            if (!TextUtils.isEmpty(builder)) {
                mMailAutoTextView.setText(builder);
                // Moves the cursor to the end so new typing lands after the spans; that offset
                // becomes the start of pending input.
                mMailAutoTextView.setSelection(mMailAutoTextView.length());

                mInputStartIndex = mMailAutoTextView.getSelectionEnd();
            }
        } else {
            mMailAutoTextView.setText("");
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnTmailChangeListener(OnTmailChangeListener onTmailChangeListener) {
        this.mTmailChangeListener = onTmailChangeListener;
    }

    @Override
    public View getView() {
        return mView;
    }

    public interface OnItemClickListener {
        public void onAddClick(View view);
    }

    public interface OnTmailChangeListener {
        public void onTmailChange(Map<String, CreateChatReceiverBean> receiveMap);
    }

    public static class Builder {
        /**
         * Public, so callers can also reach the line directly.
         */
        public ItemAddTemailsLine line;

        public Builder(Context context, ViewGroup viewGroup) {
            line = new ItemAddTemailsLine(context, viewGroup);
        }

        public Builder setLeftText(CharSequence leftText) {
            this.line.mLeftTextView.setText(leftText);
            return this;
        }

        public Builder setHintText(CharSequence leftHint) {
            this.line.mMailAutoTextView.setHint(leftHint);
            return this;
        }

        public Builder setItemClickListener(OnItemClickListener itemClickListener) {
            line.setItemClickListener(itemClickListener);
            return this;
        }

        public Builder setOnTmailChangeListener(OnTmailChangeListener tmailChangeListener) {
            line.setOnTmailChangeListener(tmailChangeListener);
            return this;
        }
        /**
         * Stores the caller's map reference, so later additions and removals change that map;
         * entries held in the previous map are not carried over.
         */
        public Builder setReceiveMap(Map<String, CreateChatReceiverBean> mReceiveMap) {
            line.mReceiveMap = mReceiveMap;
            return this;
        }

        /**
         * When the view has no layout params yet, it falls back to new LinearLayout params that
         * fill the width and wrap the height.
         */
        public Builder setMarginRight(int right) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) line.mView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            lp.rightMargin = right;
            line.mView.setLayoutParams(lp);
            return this;
        }

        public Builder addToReceiveMap(List<TmailDetail> tmailDetails) {
            line.addToReceiveMap(tmailDetails);
            return this;
        }

        public Builder addTalkTmailToReceiveMap(String selectTmail) {
            line.addTalkTmailToReceiveMap(selectTmail);
            return this;
        }

        public Builder setTmailText(boolean isShowNickname) {
            line.setTmailText(isShowNickname);
            return this;
        }

        public Builder deleteLastTmail() {
            line.deleteLastTmail();
            return this;
        }

        public Builder requestFocus() {
            line.mMailAutoTextView.requestFocus();
            return this;
        }

        /**
         * Returns a copy of the ids in insertion order; changing the copy leaves the map
         * untouched.
         */
        public List<String> getTmails() {
            return new ArrayList<>(line.mReceiveMap.keySet());
        }

        public View build() {
            return line.mView;
        }

        public TmailAutoCompleteTextView getEditText() {
            return line.mMailAutoTextView;
        }
    }

    /**
     * Suggestion adapter that applies the theme text color to every row it builds.
     */
    public static class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            if (v instanceof TextView) {
                IMSkinUtils.setTextColor((TextView) v, "text_main_color");
            }
            return v;
        }
    }
}
