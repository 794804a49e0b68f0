/*
 * Builds a panel with a grid of menu entries, header controls (close, robot, settings, search) and
 * a row for the stored assistant session. onCreateContentView inflates the layout, binds this
 * fragment to ActionDispatcher for NoticeMoreAction, wires the click listeners, draws the
 * assistant row, fills the grid from NoticeMenuUtils and reads the current temail argument. Grid
 * and header taps are handed to NoticeMoreHelper. A "refresh_assistant_action" dispatch redraws
 * the assistant row until onDestroyView unbinds the fragment.
 */
package com.calsatec.notification.noticemore;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tlog.TLog;
import com.syvero.toon.view.DragBubbleView;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.DateUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.utils.NoticeMenuUtils;
import com.calsatec.sdk.message.CTNSession;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeMoreFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, Promise {

    private static final String TAG = NoticeMoreFragment.class.getSimpleName();

    private GridView mGridView;
    private NoticeMoreAdapter mNoticeMoreAdapter;
    private List<NoticeMoreBean> mNoticeMoreList;
    private TextView mClose;
    private ImageView mSetting;
    private View mSearch;
    private View mAssistant;
    private ShapeImageView mAssistantAvatar;
    private TextView mAssistantTitle;
    private TextView mAssistantTime;
    private DragBubbleView mAssistantBubble;

    private String mCurTemail;
    public static final String CURRENT_TEMAIL = "current_temail";

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // The builder is returned unchanged; the header is hidden in onCreateContentView anyway.
        return builder;
    }

    @Override
    public View onCreateContentView() {
        View mRootView = View.inflate(getContext(), R.layout.fragment_notice_more, null);
        // Binding happens before any dispatch this screen can trigger, so refresh actions reach
        // refreshAssistant; the matching unBind is in onDestroyView.
        ActionDispatcher.getInstance().bind(NoticeMoreAction.class, NoticeMoreViewStatue.class, this);
        MessageModel.getInstance().updateAssistant();
        setHeaderVisibility(View.GONE);
        mClose = (TextView) mRootView.findViewById(R.id.notice_more_close);
        mRootView.findViewById(R.id.notice_more_robot).setOnClickListener(this);
        mSetting = (ImageView) mRootView.findViewById(R.id.notice_more_setting);
        mSearch = mRootView.findViewById(R.id.notice_more_search_layout);
        mClose.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mAssistant = mRootView.findViewById(R.id.notice_more_assistant_layout);
        mAssistantAvatar = (ShapeImageView) mRootView.findViewById(R.id.im_chat_icon);
        mAssistantTitle = (TextView) mRootView.findViewById(R.id.tv_name);
        mAssistantTime = (TextView) mRootView.findViewById(R.id.tv_time);
        mAssistantBubble = (DragBubbleView) mRootView.findViewById(R.id.drag_bubble_corner_mark);
        mAssistant.setOnClickListener(this);
        mAssistant.setBackgroundColor(getResources().getColor(R.color.color_1AFFFFFF));
        // Must run after the assistant views above are found, since showAssistant writes into all
        // of them.
        showAssistant();
        mGridView = (GridView) mRootView.findViewById(R.id.notice_more_grid_view);
        mNoticeMoreAdapter = new NoticeMoreAdapter(getContext());
        // The list is kept in a field so onItemClick maps a grid position to the same entry the
        // adapter shows.
        mNoticeMoreList = NoticeMenuUtils.getDefaultMenuDataList(getContext());
        mNoticeMoreAdapter.setData(mNoticeMoreList);
        mGridView.setAdapter(mNoticeMoreAdapter);
        mGridView.setOnItemClickListener(this);
        // Without arguments mCurTemail stays null; with arguments but no key it becomes "".
        initBundleData();
        return mRootView;
    }

    private void initBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurTemail = bundle.getString(CURRENT_TEMAIL, "");
        }
    }

    /**
     * Reads the session from preferences on every call, so each refresh shows the latest stored
     * JSON; no stored session hides the whole row.
     */
    private void showAssistant() {
        CTNSession cTnSession = NoticeMoreHelper.getAssistant();
        if (cTnSession == null) {
            mAssistant.setVisibility(View.GONE);
        } else {
            mAssistant.setVisibility(View.VISIBLE);
            MessageModel.getInstance().showAvatar(cTnSession.getAvatarId(), 10, mAssistantAvatar);
            try {
                // A title with at least one character in the matched range is shown as is; any
                // other title is used as the name of a string resource in the app package.
                if (isContainChinese(cTnSession.getTitle())) {
                    mAssistantTitle.setText(cTnSession.getTitle());
                } else {
                    // getIdentifier returns 0 when no such string exists, and setText(0) then
                    // throws Resources.NotFoundException, which the catch below absorbs, leaving
                    // the title text unchanged.
                    int strId = getResources().getIdentifier(cTnSession.getTitle(), "string", getContext().getPackageName());
                    mAssistantTitle.setText(strId);
                }
            } catch (Resources.NotFoundException e) {
                TLog.logD(TAG, "get assistant title error");
            }
            // The last time is in the units getAssistant produced (stored value times 1000),
            // passed on as a decimal string.
            mAssistantTime.setText(DateUtils.getCommonTime(String.valueOf(cTnSession.getLastTime())));
            // Badge text is capped: 7 shows "7", 150 shows "99+", and 0 or a negative count hides
            // the bubble.
            if (cTnSession.getUnreadCount() > 0) {
                if (cTnSession.getUnreadCount() > 99) {
                    mAssistantBubble.setMsg("99+");
                } else {
                    mAssistantBubble.setMsg(String.valueOf(cTnSession.getUnreadCount()));
                }
                mAssistantBubble.setVisibility(View.VISIBLE);
            } else {
                mAssistantBubble.setVisibility(View.GONE);
            }
        }
    }

    /**
     * find scans for any single matching character anywhere, e.g. "ab" plus one such character
     * returns true; the pattern is recompiled on each call.
     */
    private boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps when the list is missing or the position is past the end, e.g. position 5
        // with 5 entries.
        if (mNoticeMoreList == null || position > mNoticeMoreList.size() - 1) {
            return;
        }
        NoticeMoreBean noticeMenu = mNoticeMoreList.get(position);
        if (noticeMenu != null) {
            // The entry's flag picks the action, and the current temail goes along as the sender
            // address.
            NoticeMoreHelper.onGridItemClick(getActivity(), mCurTemail, noticeMenu.getFlag());
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by their ids; the robot view has no field, so it is compared with
        // its resource id. Close and robot both act as back.
        if (v.getId() == mClose.getId()) {
            getActivity().onBackPressed();
        } else if (v.getId() == mSetting.getId()) {
            NoticeMoreHelper.openSettings(getActivity());
        } else if (v.getId() == mSearch.getId()) {
            NoticeMoreHelper.openSearch(getActivity());
        } else if (v.getId() == mAssistant.getId()) {
            // Order matters: the unread count is zeroed in preferences first, so the refresh
            // dispatched next makes showAssistant read 0 and hide the bubble before the assistant
            // screen opens.
            NoticeMoreHelper.cleanAssistantUnread();
            ActionDispatcher.getInstance().dispatch(NoticeMoreAction.refreshAssistantAction());
            MessageModel.getInstance().clickAssistant(getContext());
        } else if( v.getId() == R.id.notice_more_robot){
            getActivity().onBackPressed();
        }
    }

    /**
     * Called by ActionDispatcher while bound, both after an assistant tap here and whenever
     * NoticeMoreHelper.setAssistant stores a new session.
     */
    @ActionResolve("refresh_assistant_action")
    public void refreshAssistant(LightBundle payload) {
        showAssistant();
    }

    /**
     * The Promise callbacks are empty, so resolve and reject results have no effect on this
     * screen.
     */
    @Override
    public void resolve(String key, LightBundle data) {
    }

    @Override
    public void reject(String key, int errorCode, String errorMsg) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding stops later refresh dispatches from touching this fragment's released views.
        ActionDispatcher.getInstance().unBind(NoticeMoreAction.class, this);
    }
}
