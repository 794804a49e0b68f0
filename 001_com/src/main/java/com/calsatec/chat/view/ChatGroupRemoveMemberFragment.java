/*
 * Shows group members in a tickable, searchable list and hands the ticked ones to a listener
 * supplied by the caller. onCreate takes the request from SelectContactHelper and binds this
 * fragment as the Promise for the remove-member action and state. onCreateContentView builds the
 * search box and list, then dispatches the init action with the request data. resolve turns each
 * returned relation detail into its passive TmailDetail, and show copies those into mShown, which
 * the adapter reads directly. Row taps toggle mSelected, and confirm sends the selection as JSON;
 * onDestroy unbinds.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;
import com.calsatec.chat.interfaces.ITmailRelationDetail;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.common.view.AfterTextChangedWatcher;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 移除群成员：打开前调用方经 SelectContactHelper 放入参数（my_tmail、all_list 群成员、title）与监听；
 * 这里列出除我以外的成员（{@link ChatGroupRemoveMemberState}），可按昵称、拼音、首字母、地址搜，勾选后
 * "移除(n)" 把选中成员（TmailDetail 列表的 JSON）交给监听，由它移除并关闭本页；返回时告诉监听。
 */
public class ChatGroupRemoveMemberFragment extends BaseTitleFragment implements Promise {

    /**
     * May be null. Each use checks it, so without a request the title falls back to its default,
     * back and confirm skip the listener, and init runs with an empty all_list.
     */
    private SelectContactHelper.Request mRequest;
    /**
     * Full member list from the init result; an empty search key shows this again without
     * dispatching.
     */
    private final List<TmailDetail> mMembers = new ArrayList<>();
    /**
     * The adapter is built on this very list, so show refills it in place instead of replacing it.
     */
    private final List<TmailDetail> mShown = new ArrayList<>();
    /**
     * Keyed by tmail, so a member ticked in one search result stays ticked in another; insertion
     * order makes the JSON list members in the order they were picked.
     */
    private final Map<String, TmailDetail> mSelected = new LinkedHashMap<>();
    private MemberAdapter mAdapter;
    /**
     * Kept so toggle can rewrite the right button text later.
     */
    private NavigationBuilder mBuilder;
    private EditText mSearch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequest = SelectContactHelper.getInstance().take();
        // Binding here, before onCreateContentView dispatches init, means resolve is already
        // registered when the init and search results come back.
        ActionDispatcher.getInstance().bind(ChatGroupRemoveMemberAction.class, ChatGroupRemoveMemberState.class, this);
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        // Only a String title is used; anything else, or no request, gives the default title.
        Object title = mRequest == null ? null : mRequest.data.get("title");
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT)
                .setTitle(title instanceof String ? (String) title : "移除群成员")
                .setRight("移除")
                .setRightShow(true)
                .setNavigationBarListener(new FragmentBackListener(this) {
                    @Override
                    public void onRightClick() {
                        confirm();
                    }

                    @Override
                    public void onBackClick() {
                        // The listener is told before super.onBackClick leaves the page.
                        if (mRequest != null && mRequest.listener != null) {
                            mRequest.listener.onLeftBackButtonAction();
                        }
                        super.onBackClick();
                    }
                });
        mBuilder = builder;
        return builder;
    }

    @Override
    public View onCreateContentView() {
        Context context = getActivity();
        // Without an activity no view is built and init is never dispatched.
        if (context == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mSearch = new EditText(context);
        mSearch.setSingleLine(true);
        mSearch.setHint("搜索");
        mSearch.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, restoring the full list,
                // and yields the same key that resolve compares against.
                search(s == null ? "" : s.toString().trim());
            }
        });
        root.addView(mSearch);
        ListView list = new ListView(context);
        mAdapter = new MemberAdapter();
        list.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the list fill the space left below the search box.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Copying into a new map keeps the all_list default below from writing into the request's
        // own data.
        Map<String, Object> params = new HashMap<>();
        if (mRequest != null) {
            params.putAll(mRequest.data);
        }
        // Guarantees all_list is a List for the init action, even when it is missing or of another
        // type.
        if (!(params.get("all_list") instanceof List)) {
            params.put("all_list", new ArrayList<>());
        }
        // Dispatched after mAdapter exists, so the resulting show call can refresh the list.
        ActionDispatcher.getInstance().dispatch(ChatGroupRemoveMemberAction.makeInitDataAction(params));
        return root;
    }

    void search(String key) {
        if (TextUtils.isEmpty(key)) {
            show(mMembers);
        } else {
            ActionDispatcher.getInstance().dispatch(ChatGroupRemoveMemberAction.searchContact(key));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void resolve(String action, LightBundle args) {
        // Results without arguments are ignored, leaving the list as it was.
        if (args == null) {
            return;
        }
        if (ChatGroupRemoveMemberAction.ACTION_INIT_DATA_ACTION.equals(action)) {
            mMembers.clear();
            mMembers.addAll(passiveOf((List<ITmailRelationDetail>) args.getValue(ChatGroupRemoveMemberAction.KEY_GROUP_MEMBER_LIST)));
            show(mMembers);
        } else if (ChatGroupRemoveMemberAction.ACTION_SEARCH_CONTENT.equals(action)) {
            // Each search result carries the key it was made for.
            String key = args.getValue(ChatGroupRemoveMemberAction.KEY_SEARCH_KEY);
            // 晚到的旧结果不覆盖新的
            if (mSearch != null && TextUtils.equals(key, mSearch.getText().toString().trim())) {
                show(passiveOf((List<ITmailRelationDetail>) args.getValue(ChatGroupRemoveMemberAction.KEY_SEARCH_DATA)));
            }
        }
    }

    /**
     * Failures are ignored; the list keeps its previous content.
     */
    @Override
    public void reject(String action, int code, String message) {
    }

    /**
     * Skips null details and details without a passive tmail; null input gives an empty list.
     */
    private static List<TmailDetail> passiveOf(List<ITmailRelationDetail> details) {
        List<TmailDetail> list = new ArrayList<>();
        if (details != null) {
            for (ITmailRelationDetail detail : details) {
                if (detail != null && detail.getPassiveTmail() != null) {
                    list.add(detail.getPassiveTmail());
                }
            }
        }
        return list;
    }

    /**
     * Clears, then copies the elements, so mShown never shares storage with mMembers or a search
     * result.
     */
    private void show(List<TmailDetail> members) {
        mShown.clear();
        mShown.addAll(members);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy, so callers cannot change the adapter's data.
     */
    List<TmailDetail> getShownMembers() {
        return new ArrayList<>(mShown);
    }

    void toggle(TmailDetail member) {
        // remove returns null only when the tmail was not selected, so one tap adds and the next
        // removes. Example: tap A, then B, and the button reads "移除(2)"; tap A again for "移除(1)";
        // tap B for "移除".
        if (mSelected.remove(member.getTmail()) == null) {
            mSelected.put(member.getTmail(), member);
        }
        if (mBuilder != null) {
            mBuilder.setRight(mSelected.isEmpty() ? "移除" : "移除(" + mSelected.size() + ")");
            updateNavigationBar(mBuilder);
        }
        // Redraws the rows so the checkboxes match mSelected.
        mAdapter.notifyDataSetChanged();
    }

    void confirm() {
        // With nothing ticked or no listener, the tap does nothing and the page stays open.
        if (mSelected.isEmpty() || mRequest == null || mRequest.listener == null) {
            return;
        }
        // The selected values are copied into a list in pick order before conversion to JSON.
        mRequest.listener.onRightConfirmButtonAction(JsonConversionUtil.toJson(new ArrayList<>(mSelected.values())),
                getActivity());
    }

    @Override
    public void onDestroy() {
        // Unbinds this fragment before the base class tears down.
        ActionDispatcher.getInstance().unBind(ChatGroupRemoveMemberAction.class, this);
        super.onDestroy();
    }

    private class MemberAdapter extends ArrayListAdapter<TmailDetail> {

        MemberAdapter() {
            // Passes mShown itself, which is why show mutates that list instead of swapping it.
            super(getActivity(), mShown);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            // A recycled row already holds the checkbox at child 0 and the name at child 1.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                int pad = ScreenUtil.dp2px(12f);
                row.setPadding(pad, pad, pad, pad);
                CheckBox check = new CheckBox(parent.getContext());
                // The checkbox neither takes clicks nor focus, so taps reach the row listener;
                // otherwise it would flip on its own without changing mSelected.
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check);
                TextView name = new TextView(parent.getContext());
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                name.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            // Looked up on every bind, and the click listener is reset too, so a recycled row
            // always toggles the member it currently shows.
            final TmailDetail member = mShown.get(position);
            ((CheckBox) row.getChildAt(0)).setChecked(mSelected.containsKey(member.getTmail()));
            ((TextView) row.getChildAt(1)).setText(member.getNickname() + "  " + member.getTmail());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(member);
                }
            });
            return row;
        }
    }
}
