/*
 * Shows a list of message sessions with a side drawer of menu items, a loading animation, an
 * empty-state panel and a no-network banner. onCreateContentView builds every view, binds this
 * fragment to ActionDispatcher for BusinessNoticeAction and creates the presenter, whose adapter
 * is wrapped in a header/footer adapter. Work such as loading sessions, building the menu,
 * archiving or importing contacts is dispatched as actions, and the @ActionResolve methods take
 * the results, update the adapter and pick a screen state through showViewType. mCurSessionFlag
 * and mCurTmail hold the current selection: a drawer item click records the choice, and it is
 * applied only after the drawer finishes closing. These two fields decide the title, the empty
 * panel and whether the support and feedback links show. onDestroy unregisters the network
 * receiver, unbinds from the dispatcher and drops the presenter, undoing what onCreateContentView
 * set up.
 */
package com.calsatec.notification.business;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.email.t.message.R;
import com.syvero.tlog.TLog;
import com.syvero.toon.view.DragBubbleView;
import com.syvero.toon.view.RefreshLoadLayout;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ThreadPool;
import com.syvero.tutils.font.FontConvertUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Resolve;
import com.calsatec.chat.firstcontact.FirstContactFragment;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.UISizeChangeUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.adapter.BaseRecyclerAdapter;
import com.calsatec.common.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.calsatec.common.archframework.annotations.ActionReject;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.lego.TemailTabPlugin;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.notification.assistantsetting.AssistantSettingHelper;
import com.calsatec.notification.business.newfriends.INewFriendsPrompt;
import com.calsatec.notification.business.newfriends.NewFriendsPrompt;
import com.calsatec.notification.contract.BusinessNoticeContract;
import com.calsatec.notification.noticemore.NoticeMoreFragment;
import com.calsatec.notification.noticemore.NoticeMoreHelper;
import com.calsatec.notification.presenter.BusinessNoticePresenter;
import com.calsatec.notification.utils.IMThemeUtil;
import com.calsatec.notification.utils.NoticeCommonUtil;
import com.calsatec.notification.utils.NoticeMenuUtils;
import com.calsatec.notification.view.XDrawerLayout;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.sdk.message.CTNSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */public class BusinessNoticeFragment extends BaseTitleFragment implements BusinessNoticeContract.View, View.OnClickListener, Promise {

    /**
     * 需要用到的常量
     */
    private static final String TAG = BusinessNoticeFragment.class.getSimpleName();
    public static final String NEWBIE_GUIDE_STATUS = "has_guided";
    public static final String NOTIFY_FRAGMENT_NEWBIE_GUIDE = "notify_fragment_newbie_guide";
    /**
     * Key of the PanelItem parameter that carries the list flag; onClickFunction switches the list
     * only when its value is a digits-only string.
     */
    public static final String SESSION_FLAG_KEY = "session_flag";
    public static final int INBOX_FLAG = 1;
    public static final int GROUP_FLAG = 2;
    public static final int VIP_FLAG = 3;
    public static final int BACK_UP_REQUEST = 1002;
    /**
     * Static, so all instances of this fragment share it. It is set when a session item is clicked
     * and consumed once in onSessionShow, which then calls mPresenter.onShow and clears it.
     */
    public static boolean mNeedLoadSession = false;
    /**
     * Time of the first tab tap in a possible double tap. It is reset to 0 after a handled double
     * tap, so a third quick tap starts a new pair instead of firing again.
     */
    private long lastClickTimestamp = 0L;
    /**
     * 需要用到的view
     */
    private ImageView mTopLeftMenu;
    private ImageView mTopLeftShadow;
    private ImageView mTopRightAdd;
    private ImageView mBottomAdd;
    private DragBubbleView mTopRightBubble;
    private DragBubbleView mBottomBubble;
    private View mHeaderView;
    private View mSessionHeaderDivider;
    private View mLoadingLayout;
    private LottieAnimationView mLoadingAnimationView;
    private LottieAnimationView mPullToRefreshAnimationView;
    /**
     * Locked closed in onCreateContentView, so swipe gestures cannot open it; the top-left button
     * opens it through openDrawer.
     */
    private XDrawerLayout mDrawerLayout;
    private View mDrawerContent;
    private RecyclerView mNavigationView;
    private TextView mFunctionTitle;
    /**
     * drawer
     */
    private BusinessMenuFunctionAdapter mMenuAdapter;
    /**
     * Title of the selected drawer item. It starts as the inbox title and is used as the adapter's
     * highlight key.
     */
    private String mCurFunName;
    /**
     * Account of the current list. An empty value is passed to the first load, and in
     * updateSession an empty value lets a single-session update from any account through.
     */
    private String mCurTmail = "";
    /**
     * Set when a drawer item is clicked and consumed in onDrawerClosed. The list switch therefore
     * waits until the closing animation ends.
     */
    private PanelItem mSelectedPanelItem;
    /**
     * List view上的头部和无网络提示view
     */
    private View mSessionContentLayout;
    private View mWithoutNetView;
    private View containerView;
    private View mEmptyView;
    private ImageView mEmptySessionImage;
    private TextView mEmptyDesMain;
    private TextView mEmptyDesSub;
    protected BusinessNoticeContract.Presenter mPresenter;
    /**
     * Current list flag. It starts at 4096, the same flag as the first loadSession call and the
     * value refreshTitle maps to the inbox title. A value of 4115 makes loads request archived
     * sessions.
     */
    private int mCurSessionFlag = 4096;
    private NetBroadcastReceive mNetChangeReceive;
    /**
     * Replaced as a whole by onMenuClick and onMenuItemClick. The drawer click listener reads it
     * by position, so it must stay in step with the data given to mMenuAdapter.
     */
    private List<PanelItem> mPanelItems = new ArrayList<>();

    /**
     * 下拉刷新组件
     */
    private RefreshLoadLayout mRefreshLoadLayout;
    private View mRefreshHead;
    private HeaderAndFooterRecyclerViewAdapter adapter;
    private RecyclerView mRvList;

    //邮箱新联系人提示，仅用于收件箱
    private View message_empty_view;
    private LinearLayout info_hint_view;
    private LinearLayout empty_data_view;
    /**
     * Created only once, in onCreateContentView. Code that uses it outside that method still
     * checks for null.
     */
    private INewFriendsPrompt newFriendsPrompt;
    private boolean isAddFriendsPrompt = false;
    /**
     * Count of new contacts. A value above zero makes the inbox empty panel show the new-contacts
     * notice instead of the import prompt.
     */
    private int newFriendsNum = 0;

    //当前language
    private String mPreLanguage;
    //当前字体
    private int mPreFontSizeLevel;
    /**
     * Skin id seen when the fragment was built. onResume compares the current skin against it and
     * updates it after refreshSkin runs.
     */
    String resId = ThemeConfigUtil.getCurrentResId();

    private LinearLayout import_contact;
    private LinearLayout send_email;
    private LinearLayout join_group;
    private TextView text_send_email;
    private TextView text_contact;
    private TextView text_join_group;
    private TextView technical_support_textview;
    private TextView feedback_textview;
    /**
     * Holds the last list delivered while an inbox flag (4096 or 4112) is current; it is only
     * written in updateSession.
     */
    private List<CTNSession> inboxTempList;



    /**
     * 抽屉打开时刷新侧边栏，关闭时处理已选中的菜单项
     */
    private XDrawerLayout.SimpleDrawerListener mSimpleDrawerListener = new XDrawerLayout.SimpleDrawerListener() {

        @Override
        public void onDrawerOpened(View drawerView) {
            // Static flag on the tab plugin that mirrors the drawer state for code outside this
            // fragment.
            TemailTabPlugin.isDrawerOpen = true;
            // Rebuilds the menu each time the drawer opens, so account status and titles are
            // current.
            refreshInBoxTemail();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            TemailTabPlugin.isDrawerOpen = false;
            // The item is applied first and cleared afterwards. onClickFunction dispatches
            // mSelectedPanelItem, so clearing it before the call would send null.
            if (mSelectedPanelItem != null) {
                onClickFunction(mSelectedPanelItem);
                mSelectedPanelItem = null;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A click flagged as a fast repeat of the same view is dropped, and the stored click time
        // is cleared.
        if (NoticeFastClickUtils.isFastDoubleClick(v.getId())) {
            NoticeFastClickUtils.clearLastClickTime();
            return;
        }
        if (getActivity() == null) {
            IMLog.log_i(TAG, "fragment can not get activity");
            return;
        }
        if (v.getId() == R.id.notice_top_left) {
            onNavigationLeftClick();
        } else if (v.getId() == R.id.notice_top_right_add) {
            // The top-right add button and the bottom assistant button share this handler;
            // initAssistantLocation makes only one of them visible at a time.
            onNavigationAddClick(v);
        } else if (v.getId() == R.id.no_net_connect_ll) {
            getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v.getId() == R.id.notice_navigation_bar) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        } else if (v.getId() == R.id.session_assistant_bottom) {
            onNavigationAddClick(v);
        } else if (v.getId() == R.id.session_empty_sub_title) {
            NoticeMoreHelper.createGroup(getActivity(), mCurTmail);
        } else if(v.getId()==R.id.import_contact){
            // Imports right away only when the contacts permission is already held. Otherwise the
            // permission is requested and onPermissionGranted starts the import.
            if (checkContactPermissions()){
                importMobileContactsAction();
            }
        }else if(v.getId()==R.id.send_email){
            MessageModel.getInstance().openSingleFragment(getActivity(),"",null, FirstContactFragment.class);
        }else if(v.getId()==R.id.join_group){
            AndroidRouter.open("toon://assistant/openGroupGuide").call();
        }else if(v.getId()==R.id.technical_support_textview){
            // Support and feedback both open FirstContactFragment; they differ only in the preset
            // groupTmail value in the bundle.
            Bundle bundle = new Bundle();
            bundle.putString("groupTmail","support@mail.example");
            MessageModel.getInstance().openSingleFragment(getContext(),"", bundle,FirstContactFragment.class);
        }else if(v.getId()==R.id.feedback_textview){
            Bundle bundle = new Bundle();
            bundle.putString("groupTmail", "feedback@mail.example");
            MessageModel.getInstance().openSingleFragment(getContext(),"", bundle,FirstContactFragment.class);
        }
    }

    private void onNavigationLeftClick() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * 用户点击添加按钮
     *
     * @param v
     */
    private void onNavigationAddClick(View v) {
        // A null view does nothing. When no accounts exist, the add-account screen opens and the
        // hosting activity finishes. Otherwise NoticeMoreFragment opens with the current account
        // under current_temail.
        if (v != null) {
            //判断当前有无temail
            TmailInitManager manager = new TmailInitManager();
            List<String> list = manager.getTemails();
            if (list == null || list.size() == 0) {
                MessageModel.getInstance().openSingleFragment(getContext(), "", null, AddNewTemailFragment.class);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("current_temail", mCurTmail);
                MessageModel.getInstance().openSingleFragment(getActivity(), bundle, NoticeMoreFragment.class);
            }
        }

    }

    @Override
    public boolean userBaseStatusBar() {
        return false;
    }

    /**
     * Left empty: the presenter is built in onCreateContentView, so a presenter passed in here is
     * ignored.
     */
    @Override
    public void setPresenter(BusinessNoticeContract.Presenter presenter) {
    }

    /**
     * Returns the host activity instead of the fragment's own context, so it is null whenever
     * getActivity is.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateContentView() {
        getActivity().getWindow().setBackgroundDrawable(null);
        containerView = View.inflate(getContext(), R.layout.activity_message_centre_layout, null);
        // Binding comes before any dispatch in this method, such as loadSession and
        // connectivityChanged, so resolved actions can reach this fragment's handlers.
        ActionDispatcher.getInstance().bind(BusinessNoticeAction.class, BusinessNoticeViewState.class, this);
        setHeaderVisibility(View.GONE);
        // Starting with the inbox title makes the drawer highlight the inbox item until the user
        // picks another.
        mCurFunName = getString(R.string.tmail_left_inbox_title);
        mHeaderView = containerView.findViewById(R.id.session_navigation_view);
        mSessionHeaderDivider = containerView.findViewById(R.id.session_head_divider);
        //top left menu
        mTopLeftMenu = (ImageView) containerView.findViewById(R.id.notice_top_left);
        mTopLeftShadow = (ImageView) containerView.findViewById(R.id.notice_top_left_shadow);
        mTopLeftMenu.setOnClickListener(this);
        //top right add menu
        mTopRightAdd = (ImageView) containerView.findViewById(R.id.notice_top_right_add);
        mTopRightAdd.setOnClickListener(this);
        //bottom add menu
        mBottomAdd = (ImageView) containerView.findViewById(R.id.session_assistant_bottom);
        mBottomAdd.setOnClickListener(this);
        //bottom bubble
        mBottomBubble = (DragBubbleView) containerView.findViewById(R.id.session_bottom_bubble);
        mTopRightBubble = (DragBubbleView) containerView.findViewById(R.id.session_top_right_bubble);
        //技术支持
        technical_support_textview = (TextView) containerView.findViewById(R.id.technical_support_textview);
        //用户反馈
        feedback_textview = (TextView) containerView.findViewById(R.id.feedback_textview);
        technical_support_textview.setOnClickListener(this);
        feedback_textview.setOnClickListener(this);
        //list view
        mWithoutNetView = containerView.findViewById(R.id.no_net_connect_ll);
        mWithoutNetView.setOnClickListener(this);
        mFunctionTitle = (TextView) containerView.findViewById(R.id.tmail_function_title);
        mLoadingLayout = containerView.findViewById(R.id.session_loading_layout);
        mLoadingAnimationView = (LottieAnimationView) containerView.findViewById(R.id.session_loading_animation);
        mPullToRefreshAnimationView = containerView.findViewById(R.id.pull_to_refresh_loading_animation);
        //MyMenu
        mDrawerContent = containerView.findViewById(R.id.notice_navigation_bar);
        mDrawerLayout = containerView.findViewById(R.id.notice_drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mNavigationView = containerView.findViewById(R.id.notice_navigation);
        mNavigationView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDrawerLayout.addDrawerListener(mSimpleDrawerListener);
        mDrawerContent.setOnClickListener(this);
        //session list
        mSessionContentLayout = containerView.findViewById(R.id.session_content_layout);
        //下拉refresh
        mRefreshLoadLayout = containerView.findViewById(R.id.session_refresh_load_layout);
        mRefreshHead = containerView.findViewById(R.id.id_refresh_view);
        mRvList = containerView.findViewById(R.id.id_content_view);
        mRvList.setHasFixedSize(true);
        // Asks the layout manager to lay out 300 px beyond the visible area. Together with the
        // 30-view cache below, this keeps more rows ready while scrolling.
        mRvList.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
        mRvList.setItemViewCacheSize(30);
        mRvList.setDrawingCacheEnabled(true);
        mRvList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        // The presenter exists only from here on; many other methods check mPresenter for null
        // because they can run before this line or after onDestroy.
        mPresenter = new BusinessNoticePresenter(this);
        adapter = new HeaderAndFooterRecyclerViewAdapter(mPresenter.getAdapter(getActivity()));
        if (newFriendsPrompt == null) {
            newFriendsPrompt = new NewFriendsPrompt(getContext());
            newFriendsPrompt.setClickListener(new INewFriendsPrompt.INewFriendsPromptClickEvent() {
                @Override
                public void onClickEnter() {
                    newFriendsPrompt.enterNewFriendsList(getActivity());
                }

                @Override
                public void onClickClose() {
                    // Closing the prompt resets the count to zero before refreshing it.
                    newFriendsNum = 0;
                    refreshNewFriendsPrompt();
                }
            });
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_my_divider, null, false);
        // A divider layout is added as a footer, so it always sits after the last session row.
        adapter.addFooterView(view);
        mRvList.setAdapter(adapter);
        //empty view
        mEmptyView = containerView.findViewById(R.id.session_empty);
        info_hint_view = (LinearLayout) containerView.findViewById(R.id.info_hint_view);
        empty_data_view = (LinearLayout) containerView.findViewById(R.id.empty_data_view);
        mEmptySessionImage = (ImageView) containerView.findViewById(R.id.session_empty_icon);
        mEmptyDesMain = (TextView) containerView.findViewById(R.id.session_empty_main_title);
        mEmptyDesSub = (TextView) containerView.findViewById(R.id.session_empty_sub_title);
        // Must run before refreshSkin, which styles import_contact, send_email and the text views
        // looked up here.
        initEmpty(containerView);
        //设定皮肤
        refreshSkin();
        newbieGuideCheck();
        //初始化列表
        refreshInBoxTemail();
        //下拉刷新组件状态更新
        mRefreshLoadLayout.setIsEnablePtlOrPtll(true);
        mRefreshLoadLayout.setIsEnablePtr(true);
        registerRefreshLoadListener();
        //注册网络广播监听
        registerConnection();
        //如果没有缓存加载列表
        if (BusinessNoticeHelper.mPreLoadCache == null) {
            loadSession(true, 4096, "", true, false);
        } else {
            mPresenter.getAdapter(getActivity()).replaceList(BusinessNoticeHelper.mPreLoadCache);
            checkEmpty();
        }
        //页面显示后检查网络变更
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.connectivityChanged(getContext()));
        return containerView;
    }

    private void initEmpty(View containerView) {
        import_contact = (LinearLayout) containerView.findViewById(R.id.import_contact);
        send_email = (LinearLayout) containerView.findViewById(R.id.send_email);
        join_group= (LinearLayout) containerView.findViewById(R.id.join_group);
        text_send_email = (TextView) containerView.findViewById(R.id.text_send_email);
        text_contact = (TextView)containerView.findViewById(R.id.text_contact);
        text_join_group = (TextView)containerView.findViewById(R.id.text_join_group);
        import_contact.setOnClickListener(this);
        send_email.setOnClickListener(this);
        join_group.setOnClickListener(this);
    }

    private void setViewBg(View containerView, String stoke, String solid){
        // Other background types are left as they are. The stroke is 0.5 dp in the theme color
        // named by stoke, and the fill is set to a fully transparent color.
        if (containerView.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) containerView.getBackground();
            int colors= ThemeConfigUtil.getColor(stoke);
            gradientDrawable.setStroke(ScreenUtil.dp2px(0.5f), colors);
            //设置背景颜色
            int color = Color.parseColor("#00ffffff");
            gradientDrawable.setColor(color);
        }
    }

    private void registerConnection() {
        // A new receiver is created on every call, and onDestroy unregisters only the one stored
        // here.
        mNetChangeReceive = new NetBroadcastReceive();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetChangeReceive,filter);
    }

    /**
     * 根据助理设置修改助理所在位置
     */
    private void initAssistantLocation() {
        // Position 1 moves the add button and its bubble to the bottom; any other value keeps them
        // top right. The hidden button is INVISIBLE, so it keeps its layout space, while the
        // hidden bubble is GONE.
        if (AssistantSettingHelper.getPosition() == 1) {
            mTopRightAdd.setVisibility(View.INVISIBLE);
            mTopRightBubble.setVisibility(View.GONE);
            mBottomAdd.setVisibility(View.VISIBLE);
            mBottomBubble.setVisibility(View.VISIBLE);
        } else {
            mTopRightAdd.setVisibility(View.VISIBLE);
            mTopRightBubble.setVisibility(View.VISIBLE);
            mBottomAdd.setVisibility(View.INVISIBLE);
            mBottomBubble.setVisibility(View.GONE);
        }
    }

    /**
     * 列表刷新监听
     */
    private void registerRefreshLoadListener() {
        //刷新回调
        mRefreshLoadLayout.setRefreshListener(new RefreshLoadLayout.EmptyRefreshListener() {
            @Override
            public void onStateChanged(RefreshLoadLayout v, int newState, int oldState) {
                switch (newState) {
                    // State 2048 starts a pull refresh: it reloads the current flag and account
                    // without the loading screen. For example, flag 4115 gives loadSession(false,
                    // 4115, mCurTmail, false, true). updateSession ends the refresh when the
                    // layout's masked flag is still 2048.
                    case 2048: {
                        mPullToRefreshAnimationView.playAnimation();
                        boolean isArchived = mCurSessionFlag == 4115;
                        loadSession(false, mCurSessionFlag, mCurTmail, false,isArchived);
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public boolean updateRefreshView(View refreshView, int state) {
                // When the custom refresh head was found, this returns true without calling the
                // default update; otherwise it falls back to super.
                if (mRefreshHead != null) {
                    return true;
                } else {
                    return super.updateRefreshView(refreshView, state);
                }
            }
        });
    }

    public BaseRecyclerAdapter getPanelAdapter(String key) {
        // The adapter is created once, and key is used only at that point; later calls return the
        // same adapter and ignore key.
        if (mMenuAdapter == null) {
            mMenuAdapter = new BusinessMenuFunctionAdapter(getContext(), mPanelItems, key, true, false);
            mMenuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Records the choice, highlights it by title and closes the drawer. The list
                    // itself switches in onDrawerClosed, while checkLogin runs right away.
                    PanelItem panelItem = mPanelItems.get(position);
                    mSelectedPanelItem = panelItem;
                    mCurFunName = panelItem.getTitle();
                    mMenuAdapter.updateCurId(mCurFunName);
                    mMenuAdapter.notifyDataSetChanged();
                    mDrawerLayout.closeDrawer(Gravity.START);
                    checkLogin(panelItem);
                }
            });
        } else {
            return mMenuAdapter;
        }
        return mMenuAdapter;
    }

    private void checkLogin(PanelItem panelItem){
        String temail = panelItem.getArgId();
        // Items without an account id, such as non-account menu entries, trigger no login attempt.
        if(!TextUtils.isEmpty(temail)){
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.tryLogin(temail));
        }
    }

    /**
     * 用户点击功能item
     *
     * @param panelItem
     */
    private void onClickFunction(PanelItem panelItem) {
        //获取sessionFlag
        String sessionFlag = panelItem.getParamValue(SESSION_FLAG_KEY);
        // A missing or non-numeric flag makes the whole click a no-op; the presenter is not told
        // about it either.
        if (sessionFlag != null && TextUtils.isDigitsOnly(sessionFlag)) {
            int sessionTag = Integer.parseInt(sessionFlag);
            //分发点击事件更新列表逻辑
            if (BusinessNoticeHelper.isShowDataCurrent(sessionTag)) {
                mCurSessionFlag = sessionTag;
                mCurTmail = panelItem.getArgId();
            }
            if (mPresenter != null) {
                mPresenter.handleCardSelected(getActivity(), panelItem);
            }
            // The title text changes only for items whose show_title parameter is exactly yes.
            if (TextUtils.equals(panelItem.getParamValue("show_title"), "yes")) {
                mFunctionTitle.setText(panelItem.getTitle());
            }
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.clickMenuItemAction(mSelectedPanelItem));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载会话列表
     *
     * @param isShowAutomatic true时展示等待界面，点击刷新事件的则为false
     * @param sessionFlag
     */
    private void loadSession(boolean isShowAutomatic, int sessionFlag, String myTmail, boolean isFromCache,boolean isArchived) {
        // The result arrives in the handlers registered for load_session_action. The third
        // argument is always passed empty from here.
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(sessionFlag, myTmail, "",isFromCache,isArchived));
        // Only the automatic first load shows the full-screen loading state; refresh-driven loads
        // keep the current view.
        if (isShowAutomatic) {
            //展示等待界面
            showViewType(3);
        }
    }

    private void loadNewFriends(boolean loadFromServer) {
    }

    private void checkEmpty() {
        if (mPresenter != null) {
            BusinessNoticeAdapter adapter = mPresenter.getAdapter(getActivity());
            if (adapter != null) {
                // A missing presenter or adapter leaves the view unchanged. Zero items show the
                // empty panel (2); anything else shows the list (1).
                if (adapter.getItemCount() == 0) {
                    showViewType(2);
                } else {
                    showViewType(1);
                }
            }
        }
    }

    private void refreshNewFriendsPrompt() {
    }

    private boolean checkContactPermissions() {
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        boolean res = hasPermission(Manifest.permission.READ_CONTACTS);
        // Returns true only when the permission is already held. If it is not, a request is
        // started and false is returned, so the caller must not import yet.
        if (!res) {
            requestPermissions(permissions);
        }
        return res;
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        // Continues the import that checkContactPermissions postponed.
        if (permissions.contains(Manifest.permission.READ_CONTACTS)){
            importMobileContactsAction();
        }
    }

    private void importMobileContactsAction() {
        // The loading dialog stays up until the import_mobile_contact or get_newFriends_num
        // handler dismisses it.
        showLoadingDialog(false, getResources().getString(R.string.contact_read_address_book));
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.importMobileContact(getContext()));
    }

    @Override
    public String getCurrentTmail() {
        return mCurTmail;
    }

    @Override
    public void scrollToPosition(int pos) {
        // The cast depends on the LinearLayoutManager installed in onCreateContentView. An offset
        // of 0 puts the item at the top edge of the list.
        if (mRvList != null && mRvList.getLayoutManager() != null) {
            ((LinearLayoutManager) mRvList.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        }
    }

    @Override
    public void onShow() {
        // Both onShow and becoming unhidden run the same refresh path.
        onSessionShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onSessionShow();
        }
    }

    private void onSessionShow() {
        // Returns early before onCreateContentView has run or after onDestroy, since both leave
        // mPresenter null.
        if (mPresenter == null) {
            IMLog.log_i(TAG, "view not init,return……");
            return;
        }
        //根据助理设置修改助理位置
        initAssistantLocation();
        // A click on a session sets this flag, so returning from that session reloads through the
        // presenter exactly once.
        if (mNeedLoadSession) {
            mPresenter.onShow();
            mNeedLoadSession = false;
        }
        //如果有字体或语言切换侧边栏则刷新
        boolean freshTwoData = false;
        String curLanguage = MultilingualUtil.currentLanguage();
        int level = FontConvertUtil.mLevel;
        // For example, a font level going from 1 to 2 sets the flag and stores 2. The sidebar,
        // title and empty panel then refresh once, and the next show with level 2 does not refresh
        // them again.
        if (level != mPreFontSizeLevel) {
            freshTwoData = true;
            mPreFontSizeLevel = level;
        }
        if (!TextUtils.equals(curLanguage, mPreLanguage)) {
            freshTwoData = true;
            mPreLanguage = curLanguage;
        }
        if (freshTwoData) {
            //刷新侧边栏
            refreshInBoxTemail();
            refreshTitle();
            refreshEmptyView();
        }
        // Sent on every show. getSessionTitle applies the answer only when the nickname is not
        // empty.
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.getSessionTitle(mCurSessionFlag, mCurTmail));
        loadNewFriends(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty-panel and link texts are set again on every resume, so a language change made
        // elsewhere takes effect.
        text_send_email.setText(R.string.tmail_inbox_empty_email);
        text_contact.setText(R.string.tmail_inbox_empty_contact);
        text_join_group.setText(R.string.tmail_inbox_empty_group);
        technical_support_textview.setText(R.string.tmail_technical_support);
        feedback_textview.setText(R.string.tmail_setting_feedback);
        // The skin is reapplied only when it differs from the one stored in resId.
        if (ThemeConfigUtil.isSkinChange(resId)) {
            resId = ThemeConfigUtil.getCurrentResId();
            refreshSkin();
        }

        MessageModel.getInstance().updateAssistant();
        //气泡处理逻辑
        ThreadPool.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BusinessNoticeHelper.updateTopRightBubble(mTopRightBubble);
                BusinessNoticeHelper.updateBottomBubble(mBottomBubble);
            }
        }, 1000);
    }

    private void refreshSkin() {
        //根据皮肤调整背景
        setViewBg(import_contact, "card_border_color", "card_background_color");
        setViewBg(send_email, "card_border_color", "card_background_color");
        setViewBg(join_group, "card_border_color", "card_background_color");
        IMSkinUtils.setTextColor(text_send_email, "text_main_color");
        IMSkinUtils.setTextColor(text_contact, "text_main_color");
        IMSkinUtils.setTextColor(text_join_group, "text_main_color");
        IMSkinUtils.setViewBgColor(mDrawerContent, "sideMenu_background_color");
        IMSkinUtils.setViewBgColor(mSessionContentLayout, "backgroundColor");
        IMSkinUtils.setViewBgColor(mHeaderView, "navBar_backgroundColor");
        IMSkinUtils.setTextColor(mFunctionTitle, "text_main_color");
        IMSkinUtils.setViewBgColor(mSessionHeaderDivider, "separator_color");
        mTopLeftShadow.setImageDrawable(IMThemeUtil.getDrawableWithColor(getResources().getDrawable(R.drawable.icon_tmail_left_inbox_shadow), "sideMenu_icon_color"));
        //刷新适配器，皮肤更新
        if (mPresenter != null && mPresenter.getAdapter(getActivity()) != null) {
            mPresenter.getAdapter(getActivity()).notifyDataSetChanged();
        }
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
        //刷新空列表
        refreshEmptyView();
    }

    /**
     * 语言或字体变更时需要刷新标题
     */
    private void refreshTitle() {
        if (mFunctionTitle != null) {
            String title;
            // 4096, 4097 and 4098 get fixed localized titles. Any other flag keeps the current
            // text, which may come from a menu item or from getSessionTitle.
            switch (mCurSessionFlag) {
                case 4096:
                    title = getString(R.string.tmail_left_inbox_title);
                    break;
                case 4097:
                    title = getString(R.string.tmail_left_group_title);
                    break;
                case 4098:
                    title = getString(R.string.tmail_left_vip_title);
                    break;
                default:
                    title = mFunctionTitle.getText().toString();
                    ;
                    break;
            }
            mFunctionTitle.setText(title);
        }
    }

    /**
     * 刷新空数据列表
     */
    private void refreshEmptyView() {
        if (mEmptyView != null) {
            int drawable;
            // The same TextViews are reused for every flag, so each branch sets visibility, text
            // and click listener again. This stops a listener from an earlier flag from staying
            // active.
            switch (mCurSessionFlag) {
                case 4097:
                    drawable = R.drawable.icon_tmail_group_empty;
                    mEmptyDesMain.setVisibility(View.VISIBLE);
                    mEmptyDesMain.setText(R.string.session_empty_main);
                    IMSkinUtils.setTextColor(mEmptyDesMain, "text_subtitle_color");
                    mEmptyDesMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_17));
                    mEmptyDesMain.setOnClickListener(null);
                    mEmptyDesSub.setVisibility(View.VISIBLE);
                    mEmptyDesSub.setText(R.string.session_empty_sub);
                    mEmptyDesSub.setTextColor(getResources().getColor(R.color.color_3A98FF));
                    mEmptyDesSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_15));
                    // textSize is applied after the pixel size set above, using size 17 for the
                    // main line and 15 for the sub line.
                    textSize(mEmptyDesMain,17);
                    textSize(mEmptyDesSub,15);

                    mEmptyDesSub.setOnClickListener(this);
                    info_hint_view.setVisibility(View.VISIBLE);
                    empty_data_view.setVisibility(View.GONE);
                    break;
                case 4098:
                    drawable = R.drawable.icon_tmail_vip_empty;
                    mEmptyDesMain.setVisibility(View.VISIBLE);
                    mEmptyDesMain.setText(R.string.session_empty_vip_main);
                    mEmptyDesMain.setOnClickListener(null);
                    IMSkinUtils.setTextColor(mEmptyDesMain, "text_subtitle_color");
                    mEmptyDesMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_15));
                    mEmptyDesSub.setVisibility(View.GONE);
                    mEmptyDesSub.setOnClickListener(null);
                    textSize(mEmptyDesMain,15);
                    info_hint_view.setVisibility(View.VISIBLE);
                    empty_data_view.setVisibility(View.GONE);
                    break;
                case 4116:
                    drawable = R.drawable.icon_tmail_topic_empty;
                    mEmptyDesMain.setVisibility(View.VISIBLE);
                    mEmptyDesMain.setText(R.string.business_session_empty_topic);
                    mEmptyDesMain.setOnClickListener(null);
                    IMSkinUtils.setTextColor(mEmptyDesMain, "text_subtitle_color");
                    mEmptyDesSub.setVisibility(View.GONE);
                    mEmptyDesSub.setOnClickListener(null);
                    textSize(mEmptyDesMain,15);
                    info_hint_view.setVisibility(View.VISIBLE);
                    empty_data_view.setVisibility(View.GONE);
                    break;
                case 4115:
                    drawable = R.drawable.icon_tmail_archived_empty;
                    mEmptyDesMain.setVisibility(View.VISIBLE);
                    mEmptyDesMain.setText(R.string.business_archived_empty_tip);
                    mEmptyDesMain.setOnClickListener(null);
                    IMSkinUtils.setTextColor(mEmptyDesMain, "text_subtitle_color");
                    mEmptyDesSub.setVisibility(View.GONE);
                    mEmptyDesSub.setOnClickListener(null);
                    textSize(mEmptyDesMain,15);
                    info_hint_view.setVisibility(View.VISIBLE);
                    empty_data_view.setVisibility(View.GONE);
                    break;
                default:
                    drawable = R.drawable.icon_tmail_inbox_empty;
                    // The default branch covers the inbox and any flag not listed. It has three
                    // sub-cases: no accounts shows a login link; new contacts shows their count;
                    // otherwise the import prompt or bare panel shows.
                    List<String> list = new TmailInitManager().getTemails();
                    if (list == null || list.size() == 0) {
                        mEmptyDesMain.setVisibility(View.VISIBLE);
                        mEmptyDesMain.setText(R.string.login_tmail);
                        mEmptyDesMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_17));
                        mEmptyDesMain.setTextColor(getResources().getColor(R.color.color_3A98FF));
                        mEmptyDesMain.setOnClickListener(new OnClickListenerThrottle() {
                            @Override
                            public void onClickBack(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "Setting");
                                MessageModel.getInstance().openSingleFragment(getContext(), "", bundle, AddNewTemailFragment.class);
                            }
                        });
                        mEmptyDesSub.setVisibility(View.GONE);
                        mEmptyDesSub.setOnClickListener(null);
                        info_hint_view.setVisibility(View.VISIBLE);
                        empty_data_view.setVisibility(View.GONE);
                    } else {
                        if (newFriendsNum > 0) {
                            mEmptyDesMain.setVisibility(View.VISIBLE);
                            String desMainStr = getResources().getString(R.string.new_friends_in_mail);
                            // The resource string is used as a format pattern. For example,
                            // newFriendsNum 3 is substituted into new_friends_in_mail.
                            desMainStr = String.format(desMainStr, newFriendsNum);
                            mEmptyDesMain.setText(desMainStr);
                            mEmptyDesMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_15));
                            mEmptyDesMain.setTextColor(getResources().getColor(R.color.color_8E8E93));
                            mEmptyDesMain.setOnClickListener(null);

                            mEmptyDesSub.setVisibility(View.VISIBLE);
                            mEmptyDesSub.setText(R.string.new_friends_open_action);
                            mEmptyDesSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_15));
                            mEmptyDesSub.setTextColor(getResources().getColor(R.color.color_3A98FF));
                            mEmptyDesSub.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (newFriendsPrompt != null) {
                                        newFriendsPrompt.enterNewFriendsList(getActivity());
                                    }

                                }
                            });

                            info_hint_view.setVisibility(View.VISIBLE);
                            empty_data_view.setVisibility(View.GONE);
                        } else {
                            // The import prompt appears only while a prompt object exists and
                            // reports that mobile contacts were not imported yet. It swaps the
                            // hint view for the empty-data view with the action cards.
                            if (newFriendsPrompt != null && !newFriendsPrompt.isMobileImported()) {
                                mEmptyDesMain.setVisibility(View.VISIBLE);
                                mEmptyDesMain.setText(getResources().getString(R.string.new_friends_import_notice));
                                mEmptyDesMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_15));
                                mEmptyDesMain.setTextColor(getResources().getColor(R.color.color_8E8E93));
                                mEmptyDesMain.setOnClickListener(null);

                                mEmptyDesSub.setVisibility(View.VISIBLE);
                                mEmptyDesSub.setText(R.string.new_friends_import);
                                mEmptyDesSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_15));
                                mEmptyDesSub.setTextColor(getResources().getColor(R.color.color_3A98FF));
                                mEmptyDesSub.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (checkContactPermissions()){
                                            importMobileContactsAction();
                                        }
                                    }
                                });

                                info_hint_view.setVisibility(View.GONE);
                                empty_data_view.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyDesMain.setVisibility(View.GONE);
                                mEmptyDesMain.setOnClickListener(null);
                                mEmptyDesSub.setVisibility(View.GONE);
                                mEmptyDesSub.setOnClickListener(null);
                                info_hint_view.setVisibility(View.GONE);
                                empty_data_view.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
            // Every branch sets drawable, and the icon is tinted with the theme's emptyColor.
            mEmptySessionImage.setImageDrawable(IMThemeUtil.getDrawableWithColor(getResources().getDrawable(drawable), "emptyColor"));
        }
    }

    private void textSize(TextView view,int size){
        // Passes the size together with the fixed DX1 key to the shared size utility.
        UISizeChangeUtils.changeTextSize(view, "DX1", size);
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreateContentView set up: the receiver, the dispatcher binding and the
        // drawer listener. This assumes those calls ran.
        getActivity().unregisterReceiver(mNetChangeReceive);
        ActionDispatcher.getInstance().unBind(BusinessNoticeAction.class, this);
        mDrawerLayout.removeDrawerListener(mSimpleDrawerListener);
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            // Nulling the presenter turns later guarded calls, such as onSessionShow and
            // checkEmpty, into no-ops.
            mPresenter = null;
        }
        containerView = null;
        mWithoutNetView = null;
        mRvList = null;
        super.onDestroy();
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        return navigationBuilder;
    }

    @Override
    public boolean isCardsListPanelShow() {
        return mDrawerLayout.isDrawerOpen(mDrawerContent);
    }

    @Override
    public void showIvUnReadIcon(boolean isShow) {
    }

    @Override
    public void showSearchView() {
    }

    @Override
    public void showWithoutNetTip(boolean isShow) {
        // Acts only when the visibility would really change; the container is invalidated
        // afterwards.
        if (isChangeNetTipVisible(isShow) && mWithoutNetView != null) {
            mWithoutNetView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            containerView.invalidate();
        }
    }

    private boolean isChangeNetTipVisible(boolean isShow) {
        boolean result = false;
        if (mWithoutNetView != null) {
            int curVisibility = mWithoutNetView.getVisibility();
            // Only a switch from GONE to shown, or from VISIBLE to hidden, counts. For example,
            // isShow true with the view GONE gives true; a view that is INVISIBLE gives false in
            // both directions.
            if ((isShow && curVisibility == View.GONE)
                    || (!isShow && curVisibility == View.VISIBLE)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 更新数据列表
     *
     * @param viewType 1：展示数据
     *                 2：没有任何数据
     *                 3：展示Loading
     */
    @Override
    public void showViewType(int viewType) {
        // Does nothing until all four views exist, which holds only after onCreateContentView and
        // before onDestroy nulls mRvList.
        if (mRvList != null && mEmptyView != null && mLoadingLayout != null && mLoadingAnimationView != null) {

            //如果是inbox
            if(mCurSessionFlag == 4096 ||
                mCurSessionFlag == 4112){
                if(viewType == 1){
                    technical_support_textview.setVisibility(View.GONE);
                    feedback_textview.setVisibility(View.GONE);
                }else {
                    technical_support_textview.setVisibility(View.VISIBLE);
                    feedback_textview.setVisibility(View.VISIBLE);
                }
            }else {
                technical_support_textview.setVisibility(View.GONE);
                feedback_textview.setVisibility(View.GONE);
            }

            switch (viewType) {
                case 1:
                    mRefreshLoadLayout.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.GONE);
                    // Each state that hides the loading layout also stops its animation. State 3
                    // is the only one that starts it.
                    mLoadingAnimationView.cancelAnimation();
                    refreshNewFriendsPrompt();
                    break;
                case 2:
                    refreshEmptyView();
                    mRefreshLoadLayout.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadingAnimationView.cancelAnimation();
                    break;
                case 3:
                    mRefreshLoadLayout.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingAnimationView.playAnimation();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void changeCurTmail(PanelItem panelItem) {
        // A null item keeps the current account.
        if (panelItem != null) {
            mCurTmail = panelItem.getArgId();
        }
    }

    /**
     * 功能描述：处理返回键逻辑
     *
     * @param keyCode
     * @return 返回true需拦截系统返回键
     */
    public boolean onKeyDown(int keyCode) {
        boolean reult = false;
        // Returns true, consuming the back key, only when it closed an open drawer; otherwise the
        // caller handles back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                reult = true;
            }
        }
        return reult;
    }

    @Override
    public void onPause() {
        super.onPause();
        IMLog.appenderFlush();
        mPresenter.onPause();
    }

    /**
     * 列表对话框上浮
     *
     * @param bean
     */
    @Override
    public void showItemLongDialog(CTNSession bean) {
        if (bean != null) {
            // The dialog's result is an index into this list, so the switch below depends on which
            // options were added. Non-archived topic: top, delete, archive, clone (0 to 3).
            // Archived topic: cancel archive, clone (0, 1). Archived non-topic: cancel archive
            // only.
            List<String> itemStr = new ArrayList<>();
            if (!bean.isArchived()) {
                itemStr.add(bean.isTop() ? getString(R.string.cancel_top_chat_status) : getString(R.string.top_chat_status));
                itemStr.add(getString(R.string.delete));
            }
            itemStr.add(bean.isArchived() ? getString(R.string.business_session_cancel_archive) : getString(R.string.business_session_archive));
            if (bean.getType()== 2) {
                itemStr.add(getString(R.string.business_session_clone));
            }
            MessageModel.getInstance().showOperateDialog(getActivity(), itemStr, null, 0, false, new Resolve<Integer>() {
                @Override
                public void call(Integer result) {
                    if (result != null) {
                        switch (result) {
                            case 0:
                                // Index 0 is the archive toggle for archived sessions and the top
                                // toggle for all others.
                                if (bean.isArchived()) {
                                    unArchive(bean);
                                } else {
                                    mPresenter.updateTopChatStatus(bean);
                                }
                                break;
                            case 1:
                                // Index 1 is clone for an archived topic and delete for a
                                // non-archived session.
                                if(bean.isArchived()) {
                                    //clone
                                    if (bean.getType() == 2) {
                                        //如果是topic的类型
                                        cloneTopic(bean);
                                    }
                                }else {
                                    mPresenter.deleteItem(bean);
                                }
                                break;
                            case 2:
                                // Index 2 exists only for non-archived sessions and is the archive
                                // option; unArchive sends the opposite of the current archived
                                // state.
                                unArchive(bean);
                                break;
                            case 3:
                                if (bean.getType() == 2) {
                                    //如果是topic的类型
                                    cloneTopic(bean);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

        }
    }

    private void unArchive(CTNSession bean){
        // Dispatches the inverse of isArchived, so this both archives and unarchives.
        // sessionArchive then removes the row from the current list.
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.sessionArchive(bean.getSessionId(),!bean.isArchived()));
    }

    private void cloneTopic(CTNSession session){
        if (session != null) {
            Bundle bundle = new Bundle();
            // The clone receives the whole session and the current account; mode 2 is passed to
            // NewTopicHelper.
            bundle.putSerializable("a_session",session);
            bundle.putString("topic_myTmail",mCurTmail);
            NewTopicHelper.newTopic(getActivity(),bundle,2);
        }
    }

    @Override
    public void onTabClickAgain() {
        //空数据下，双击tab无效
        if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
            // Ignored while the empty panel is visible.
            return;
        }
        if (mRvList == null || mRvList.getLayoutManager() == null) {
            return;
        }
        //首先双击
        if (System.currentTimeMillis() - lastClickTimestamp < ViewConfiguration.getDoubleTapTimeout()) {
            // A second tap within the system double-tap timeout counts as a double tap. For
            // example, visible positions 5 to 12 give child index 7. If that child extends below
            // the list, 11 becomes the last position, and the presenter gets (5, 11).
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRvList.getLayoutManager();
            // 获取第一个可见view的位置
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            // 获取最后一个可见view的位置
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            // 获取可见的第一个和最后一个item之间的view
            View child = layoutManager.getChildAt(lastItemPosition - firstItemPosition);
            if (child != null) {
                // 如果可见的最后一个Item不完整，则减1
                if (child.getBottom() > mRvList.getBottom()) {
                    lastItemPosition = lastItemPosition - 1;
                }
                mPresenter.doubleClickTab(firstItemPosition, lastItemPosition);
                //滚动后需要重置
                lastClickTimestamp = 0L;
            }
        } else {
            //重新记录第一次点击的时间
            this.lastClickTimestamp = System.currentTimeMillis();
        }
    }

    private void newbieGuideCheck() {
        checkSecretTip();
    }

    /**
     * 检查证书气泡
     */
    private void checkSecretTip() {
        // The certificate tip dialog appears only when NoticeCommonUtil says so and a context
        // exists. Save closes it and opens the backup manager with -1.
        if (NoticeCommonUtil.showCertTip() && getContext() != null) {
            final CertificateTipDialog dialog = new CertificateTipDialog(getContext());
            CertificateTipDialog.OnCertificateClick listener = new CertificateTipDialog.OnCertificateClick() {
                @Override
                public void doSave() {
                    dialog.dismiss();
                    MessageModel.getInstance().openBackupManager(getActivity(), -1);
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }
            };
            dialog.setListener(listener);
            dialog.show();
        }
    }

    private void refreshInBoxTemail() {
        //侧边栏获取MenuItem
        mNavigationView.setAdapter(getPanelAdapter(mCurFunName));
        //获取当前temail列表
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.clickMenuAction(getContext()));
    }

    /*############ ActionResolve #############*/

    @ActionResolve("CLOSE_DRAWER")
    public void closeDrawer(LightBundle bundle) {
        // Closes only an open drawer, so closing does not fire onDrawerClosed without a reason.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @ActionResolve("net_status_change")
    public void onCDTPConnectStatusChange(LightBundle bundle) {
        // This handler only hides the banner when connected; it never shows it. Showing is left to
        // connectivityAction.
        boolean isConnected = (boolean) bundle.getValue("a_net_status_change");
        if (isConnected) {
            showWithoutNetTip(false);
        }
    }

    @ActionResolve("connectivity_action")
    public void connectivityAction(LightBundle bundle){
        // Sets the banner both ways from the connectivity flag; showWithoutNetTip skips the work
        // when nothing changes.
        boolean isConnection = (boolean)bundle.getValue("s_connection");
        if(isConnection){
            showWithoutNetTip(false);
        }else {
            showWithoutNetTip(true);
        }
    }

    @ActionResolve("connection_status_change")
    public void onLoginStatusChange(LightBundle bundle) {
        String temail = (String) bundle.getValue("a_temail");
        boolean status = bundle.getBoolean("a_connection_status", false);
        // Stores this account's connection state in the shared NoticeMenuUtils map. It then asks
        // for the menu again, so the drawer shows the new state.
        NoticeMenuUtils.temailStatus.put(temail, status);
        //调用drawer左侧刷新
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.clickMenuAction(getContext()));
    }

    @ActionResolve("click_session_item")
    public void onSessionItemClick(LightBundle bundle) {
        if (mPresenter != null) {
            // The row is updated at once, and mNeedLoadSession makes the list reload through the
            // presenter when the fragment is shown again.
            CTNSession bean = (CTNSession) bundle.getValue("s_session_bean");
            mPresenter.getAdapter(getActivity()).notifySessionChange(bean);
            mNeedLoadSession = true;
            mPresenter.clickToSessionDetail(bean);
        }
    }

    @ActionResolve("click_menu_action")
    public void onMenuClick(LightBundle bundle) {
        if (mNavigationView != null) {
            // The whole item list is replaced. The drawer click listener reads mPanelItems by
            // position, so this keeps its indices matching the adapter.
            mPanelItems = (List<PanelItem>) bundle.getValue("s_panel_menu_data");
            mMenuAdapter.updateData(mPanelItems);
        }
    }

    @ActionResolve("click_menu_item_action")
    public void onMenuItemClick(LightBundle bundle) {
        if (mNavigationView != null) {
            // Same handling as onMenuClick, for the answer to clickMenuItemAction.
            mPanelItems = (List<PanelItem>) bundle.getValue("s_panel_menu_data");
            mMenuAdapter.updateData(mPanelItems);
        }
    }

    /**
     * 初始化刷新list
     *
     * @param bundle
     */
    @ActionResolve("load_session_action")
    public void updateSessionList(LightBundle bundle) {
        updateSession(bundle);
    }

    /**
     * Set when the fragment is built and raised by each accepted update. An update whose time is
     * not greater than the stored value, including one stamped before this fragment existed, is
     * dropped.
     */
    private long timestamp = System.currentTimeMillis();

    private void updateSession(LightBundle bundle) {
        //下拉刷新状态修改
        if (mRefreshLoadLayout != null) {
            mRefreshLoadLayout.setIsEnablePtlOrPtll(true);
            mRefreshLoadLayout.setIsEnablePtr(true);
            // Reads the layout's state under mask 65280. Only 2048, the state that started a pull
            // refresh, is finished here.
            int taskType = mRefreshLoadLayout.getFlagMasked(65280);
            switch (taskType) {
                case 2048:
                    mRefreshLoadLayout.finishRefresh();
                    break;
                default:
                    break;
            }
        }
        long update  = (long) bundle.getValue("a_session_update_time");
        // For example, with a stored value of 1000, an update at 1000 is ignored and one at 1001
        // is applied and stored.
        if(update>timestamp){
            timestamp = update;
            List<CTNSession> updateSession = (List<CTNSession>) bundle.getValue("s_update_session");
            //如果是inbox
            if(mCurSessionFlag == 4096 ||
                    mCurSessionFlag == 4112){
                inboxTempList = updateSession;
                if(inboxTempList==null ||inboxTempList.isEmpty()){
                    technical_support_textview.setVisibility(View.VISIBLE);
                    feedback_textview.setVisibility(View.VISIBLE);
                }else {
                    technical_support_textview.setVisibility(View.GONE);
                    feedback_textview.setVisibility(View.GONE);
                }
            }else {
                technical_support_textview.setVisibility(View.GONE);
                feedback_textview.setVisibility(View.GONE);
            }

            String sessionId = (String) bundle.getValue("a_session_id");
            // A non-empty session id means a single-session update. It is applied only when the
            // list holds exactly one session, and that session belongs to the current account or
            // no account is selected.
            if(!TextUtils.isEmpty(sessionId)){
                if(updateSession.size()==1){
                    if (updateSession.get(0).getMyTmail().equals(mCurTmail) ||TextUtils.isEmpty(mCurTmail)) {
                        showViewType(1);
                        mPresenter.getAdapter(getActivity()).replace(updateSession.get(0));
                    }
                }
            }else {
                // Without a session id the list is replaced fully. A null or empty list shows the
                // empty panel, and the adapter is given the list as it is.
                if(updateSession ==null || updateSession.size()==0){
                    showViewType(2);
                }else {
                    showViewType(1);
                }
                mPresenter.getAdapter(getActivity()).replaceList(updateSession);
            }
        }
    }

    @ActionReject("load_session_action")
    public void updateSession(int error, String msg) {
        TLog.logD(TAG, "updateSession failure error code = " + error + " msg " + msg);
        // A failed load shows the empty panel.
        showViewType(2);
    }

    @ActionResolve("delete_session_by_talker_temail")
    public void deleteSessionByTalkerTemail(LightBundle bundle) {
        String talkerTemail = (String) bundle.getValue("a_talker_temail");
        if (mPresenter != null) {
            mPresenter.getAdapter(getActivity()).deleteItemByTalkerTemail(talkerTemail);
        }
    }

    @ActionResolve("add_assistant_action")
    public void addAssistantSession(LightBundle bundle) {
        // Reloads the current list without the loading screen, with archived set for flag 4115,
        // the same as a pull refresh.
        boolean isArchived = mCurSessionFlag==4115;
        loadSession(false, mCurSessionFlag, mCurTmail, false,isArchived);
    }

    @ActionResolve("get_session_header")
    public void getSessionTitle(LightBundle bundle) {
        String response = (String) bundle.getValue("s_temail_nick_name");
        if (mFunctionTitle != null && !TextUtils.isEmpty(response)) {
            mFunctionTitle.setText(response);
        }
    }

    @ActionResolve("fill_title_avatar")
    public void fillTitleAvatar(LightBundle bundle) {
        List<CTNSession> updateSession = (List<CTNSession>) bundle.getValue("s_update_session");
        boolean res = (boolean) bundle.getValue("s_refresh_title_avatar");
        // The list is passed to updateSession only when the title/avatar flag is set and the list
        // is not empty, so the timestamp check in updateSession still applies.
        if (res && updateSession != null && !updateSession.isEmpty()) {
            updateSession(bundle);
        }
    }

    @ActionResolve("refresh_empty_action")
    public void refreshEmpty(LightBundle bundle) {
        refreshEmptyView();
    }

    @ActionResolve("get_newFriends_num")
    public void updateNewFriendsPrompt(LightBundle bundle) {
        dismissLoadingDialog();
        if (bundle != null) {
            newFriendsNum = bundle.getInt("s_newFriends_num", 0);
            // With sessions on screen, only the new-contacts prompt is refreshed. With none, the
            // empty panel is rebuilt so the inbox can show the new count.
            int sessionNum = mPresenter.getAdapter(getActivity()).getData().size();
            if(sessionNum > 0) {
                refreshNewFriendsPrompt();
            } else {
                refreshEmptyView();
            }
        }
    }

    @ActionResolve("import_mobile_contact")
    public void importMobileContact(LightBundle bundle) {
        dismissLoadingDialog();
        if (bundle != null) {
            // A missing status counts as failure and shows the error toast.
            boolean isSuccess = bundle.getBoolean("a_import_mobile_status",
                    false);
            if (isSuccess) {
                ToastUtil.showTextViewPrompt(R.string.contact_phone_import_success);
                loadNewFriends(true);
            } else {
                ToastUtil.showErrorToast(getResources().getString(R.string.import_local_file_fail));
            }
        }
    }

    @ActionResolve("ui_refresh_item")
    public void partialRefresh(LightBundle bundle) {
        // Looks up the session by id in the current data and refreshes only the first match; an
        // empty id or empty list does nothing.
        if (bundle != null && bundle.size() > 0) {
            String sessionId = bundle.getString("s_refresh_item", "");
            if (!TextUtils.isEmpty(sessionId)) {
                BusinessNoticeAdapter adapter = mPresenter.getAdapter(getActivity());
                List<CTNSession> data = adapter.getData();
                if (data != null && !data.isEmpty()) {
                    for (CTNSession session : data) {
                        if (TextUtils.equals(session.getSessionId(), sessionId)) {
                            adapter.notifySessionChange(session);
                            break;
                        }
                    }
                }
            }
        }
    }

    @ActionResolve("business_notice_archive_action")
    public void sessionArchive(LightBundle bundle){
        String sessionId = (String) bundle.getValue("a_session_id");
        BusinessNoticeAdapter noticeAdapter = mPresenter.getAdapter(getActivity());
        // Removes the row from the current list, then checkEmpty switches to the empty panel if it
        // was the last one.
        noticeAdapter.deleteItem(sessionId);
        checkEmpty();
    }

    @Override
    public void resolve(String action, LightBundle args) {

    }

    @Override
    public void reject(String action, int code, String message) {

    }
}
