/*
 * Shows the user's apps in a four-column grid and lets them remove apps in an edit mode.
 * onCreateView themes the views and wires the adapter, seeds it with default apps from a JSON
 * config loaded once per class, then asks the presenter for preinstalled apps, which come back
 * through showPreData, showAddData and upDateList. A long press enters edit mode, delete taps
 * collect apps in removeList, Finish removes them from the stored user app JSON and saves it with
 * a new timestamp, and Cancel discards them; both then reload. Global event 1000 also reloads,
 * until onDestroyView unregisters it.
 */
package syvero.com.appui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appui.systoon.com.appui_project.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinoren.core.JsonConfigloader;
import com.prinoren.core.LegoConfigService;
import com.syvero.toongine.utils.ToastUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import syvero.com.appui.contract.MineAppContract;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.model.bean.WebAppInfoWithStamp;
import syvero.com.appui.model.bean.WebAppInfoWithStampEditCallback;
import syvero.com.appui.presenter.MineAppPresenter;
import syvero.com.appui.util.AppJsonUtils;
import syvero.com.appui.util.ButtonUtil;
import syvero.com.appui.util.event.GlobalEventBus;
import syvero.com.appui.util.event.ICallback;
import syvero.com.appui.util.event.SharedPreferenceUtil;
import syvero.com.appui.util.event.bean.GlobalBean;
import syvero.com.appui.view.adapter.AppMineAdapter;

/**
 * 我的应用Fragment
 */

public class MineFragment extends Fragment implements MineAppContract.View, View.OnClickListener {
    private View noData;
    private MineAppContract.Presenter presenter;
    private RecyclerView recyclerView;
    private RelativeLayout rootView;
    private RelativeLayout titleLayout;
    private AppMineAdapter adapter;
    /**
     * List passed to the adapter when it is built; upDateList appends to it and redraws the grid.
     */
    private List<WebAppInfo> result = new ArrayList<>();
    private ImageView btbBack;
    private TextView tvBack;
    private TextView tvFinish;
    private TextView tvTitle;
    private ImageView mine_title_appbar1;
    /**
     * Apps marked for deletion during one edit session. Cancel and Finish both clear it, so each
     * session starts empty. A repeated entry does no harm because doDelete stops at the first
     * match for each stored app.
     */
    private ArrayList<WebAppInfo> removeList = new ArrayList<>();
    private static final String TAG = MineFragment.class.getName();
    /**
     * Shared by all instances and set once when the class loads; getCustomApp checks it for null
     * before use.
     */
    private static JsonConfigloader loader = null;
    private View statusHighView;

    static {
        loader =  LegoConfigService.getJsonLoader("/appui_syvero_com_appui_project/customapp.json");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_mine, null);
        rootView = (RelativeLayout) view.findViewById(R.id.main_content);
        rootView.setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor"));
        View narBarSeparator = view.findViewById(R.id.appuimain_navbar_separator);
        narBarSeparator.setBackgroundColor(ThemeConfigUtil.getColor("navBar_separatorColor"));
        presenter = new MineAppPresenter(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.mine_app_list);
        titleLayout = (RelativeLayout) view.findViewById(R.id.mine_appbar);
        noData = view.findViewById(R.id.base_no_data);
        statusHighView = view.findViewById(R.id.status_bar_high);
        titleLayout.setBackgroundColor(ThemeConfigUtil.getColor("navBar_backgroundColor"));
        tvBack = (TextView) view.findViewById(R.id.editapp_title_cancel);
        tvFinish = (TextView) view.findViewById(R.id.editapp_title_finish);
        tvBack.setTextColor(ThemeConfigUtil.getColor("navBar_leftTitleColor"));
        tvFinish.setTextColor(ThemeConfigUtil.getColor("navBar_rightTitleColor"));
        tvBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        btbBack = (ImageView) view.findViewById(R.id.mine_back);
        // Outside AppHomeActivity the back arrow is hidden, and a spacer as tall as the status bar
        // is shown in its place at the top.
        if(!(getActivity() instanceof AppHomeActivity)){
            btbBack.setVisibility(View.GONE);
            statusHighView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ScreenUtil.getStatusBarHeight());
            statusHighView.setLayoutParams(layoutParams);
        }
        btbBack.setColorFilter(ThemeConfigUtil.getColor("navBar_backButtonTintColor"));
        tvTitle = (TextView) view.findViewById(R.id.app_home_title);
        tvTitle.setTextColor(ThemeConfigUtil.getColor("navBar_centerTitleColor"));
        mine_title_appbar1 = (ImageView) view.findViewById(R.id.mine_title_appbar1);
        mine_title_appbar1.setColorFilter(ThemeConfigUtil.getColor("navBar_rightButtonTintColor"));
        btbBack.setOnClickListener(this);
        // Four apps per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppMineAdapter(getActivity(), result, false);
        adapter.setonDeleteViewClickListener(callback);
        recyclerView.setAdapter(adapter);
        // Must run after the adapter exists, because getCustomApp silently skips the default apps
        // when the adapter is null. initEdit also calls the adapter directly.
        getCustomApp();
        initEdit();
        mine_title_appbar1.setOnClickListener(this);
        // One instance is captured by the click listener, so rapid repeated taps are dropped and
        // an app is not opened twice.
        final ButtonUtil buttonUtil = new ButtonUtil();
        adapter.setOnItemClickListener(new AppMineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!buttonUtil.isFastDoubleClick()) {
                    presenter.openApp(getActivity(), adapter.getAppinfoWithPosition(position), position);
                }
            }
        });
        registerRefresh();
        initUseId();
        return view;
    }

    private void registerRefresh() {
        // The payload is ignored: any event with code 1000 reloads the list from local storage.
        // onDestroyView removes this registration.
        GlobalEventBus.register(this, 1000, new ICallback<GlobalBean>() {
            @Override
            public void call(GlobalBean globalBean) {
                presenter.getAppLibraryListFromLocal();
            }
        });
    }

    /**
     * 加载应用数据。
     */
    private void initUseId() {
        loadInfoData();
    }


    private void loadInfoData() {
            // The presenter returns the preinstalled apps through showPreData.
            presenter.loadPreApp();
    }

    /**
     * 从配置文件中读取“我的应用”的自定义化信息。
     */
    private void getCustomApp() {
        // The root must hold a "TNWebAppManagerUI" object. A missing key makes get throw
        // JSONException, which is caught below, leaving the default title and the adapter
        // unchanged.
        if(loader != null && loader.getJson() != null){
            try {
                JSONObject rootJson = new JSONObject(loader.getJson());
                JSONObject installApp = (JSONObject) rootJson.get("TNWebAppManagerUI");
                if(installApp != null){
                    String title = (String) installApp.get("desktopTitle");
                    if(!TextUtils.isEmpty(title) && tvTitle != null){
                        tvTitle.setText(title);
                    }
                    // Gson turns the "defaultInstallApp" array into WebAppInfo objects. A null or
                    // empty result leaves the adapter's local list as it was.
                    List<WebAppInfo> apps = new Gson().fromJson(installApp.get("defaultInstallApp").toString(), new TypeToken<List<WebAppInfo>>(){}.getType());
                    if (adapter != null && apps != null && apps.size() > 0) {
                        adapter.setLocalList(apps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setListViewVisibility(int vis) {

    }

    @Override
    public void showPreData(List<WebAppInfo> data) {
        // The presenter must pass an ArrayList here, or the cast fails.
        adapter.refReshPreData((ArrayList<WebAppInfo>) data);

    }

    @Override
    public void showAddData(List<WebAppInfo> data) {
        adapter.refReshUserData((ArrayList<WebAppInfo>) data);
    }

    @Override
    public void upDateList(WebAppInfo webAppInfo) {
        result.add(webAppInfo);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingDialog(boolean cancel) {

    }

    @Override
    public void showNoDataView() {

    }

    @Override
    public void setPresenter(MineAppContract.Presenter presenter) {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    public void dismissNoDataView() {

    }

    @Override
    public void showNoEetView() {

    }

    @Override
    public void dismissNoEetView() {

    }

    @Override
    public void handleErrorToast() {
        // getActivity() must be non-null, so this works only while the fragment is attached.
        Context context =  getActivity().getApplicationContext();
        ToastUtils.makeText(context, context.getString(R.string.appui_load_data_neterror), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released before the fragment leaves the event bus.
        if (presenter != null) {
            presenter.onDestroyPresenter();
        }
        GlobalEventBus.unRegister(this);
    }

    @Override
    public void onClick(View v) {
        // Each view id matches at most one of the checks below.
        if (v.getId() == R.id.mine_title_appbar1) {
            presenter.jumpAccountAppLibrary();
        }
        if (v.getId() == R.id.mine_back) {
            getActivity().finish();
        }
        // Cancel leaves edit mode, re-arms the long press and drops pending deletions. It then
        // reloads from local storage so the grid again shows the stored data.
        if (v.getId() == R.id.editapp_title_cancel) {
            adapter.setNeedEdit(false);
            switchButtons(false);
            initEdit();
            removeList.clear();
            presenter.getAppLibraryListFromLocal();
        }
        // doDelete has to run before removeList is cleared, because it reads that list. initEdit
        // re-arms the long press for the next session.
        if (v.getId() == R.id.editapp_title_finish) {
            adapter.setNeedEdit(false);
            switchButtons(false);
            doDelete();
            initEdit();
            removeList.clear();
        }
    }

    /**
     * 两组按钮间切换。
     */
    private void switchButtons(boolean isEdit) {
        // INVISIBLE hides the buttons but keeps their space in the layout, so the title bar does
        // not shift.
        tvFinish.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        tvBack.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        if(getActivity() instanceof  AppHomeActivity) {
            btbBack.setVisibility(isEdit ? View.INVISIBLE : View.VISIBLE);
        }
        mine_title_appbar1.setVisibility((isEdit ? View.INVISIBLE : View.VISIBLE));
        if (isEdit) {
            tvTitle.setText(R.string.appui_title_app_home_edit);
            // Edit mode builds new params each time: the title is 25dp high and centred. Rules
            // added earlier for normal mode therefore do not carry over.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dp2px(25));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF);
            tvTitle.setLayoutParams(params);
        } else {
            tvTitle.setText(R.string.appui_title_app_home);
            // Normal mode reuses the title's current params, aligning it to the parent's left with
            // a 48dp margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = ScreenUtil.dp2px(48);
            tvTitle.setLayoutParams(params);
        }
    }

    /**
     * 初始化长按事件。
     */
    private void initEdit() {
        // The listener is active only outside edit mode. The first long press removes it, and
        // Cancel or Finish installs it again through initEdit.
        adapter.setOnItemLongClickListener(new AppMineAdapter.OnItemLongClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onItemLongClick(View view, int position) {
                adapter.setNeedEdit(true);
                switchButtons(true);
                //进入编辑模式后移除长按监听，长按事件只触发一次。
                adapter.setOnItemLongClickListener(null);
            }
        });
    }

    /**
     * 点击删除按钮，记录待删除的应用。
     */
    AppMineAdapter.onDeleteViewClickCallback callback = new AppMineAdapter.onDeleteViewClickCallback() {
        @Override
        public void onDeleteViewClick(WebAppInfo info) {
            // Only the app id and uid of the recorded info are used later, when doDelete matches
            // stored apps.
            removeList.add(info);
        }
    };

    /**
     * 进行删除我的应用的操作。
     */
    private void doDelete() {
        //读取本地保存的用户应用数据
        String json = SharedPreferenceUtil.getUserAppDataJson(getContext());
        // Parses the stored JSON into a timestamped list. This and the next two lines run outside
        // the try block below.
        WebAppInfoWithStamp webAppInfoWithStamp = new AppJsonUtils().parseJsonToApplist(json);
        List<WebAppInfo> userAppData = webAppInfoWithStamp.getWebAppInfo();
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // being walked.
        Iterator<WebAppInfo> it = userAppData.iterator();
        try {
            while (it.hasNext()) {
                WebAppInfo info = it.next();
                for (WebAppInfo delApp : removeList) {
                    // 判断AppId和Uid是否重合, 如果有重合,就删除(Remove)掉
                    if (TextUtils.equals(info.getAppId(), delApp.getAppId()) && TextUtils.equals(info.getUid(), delApp.getUid())) {
                        it.remove();
                        break;
                    }
                }
            }
            // Seconds, not milliseconds: 12,345,678 ms is stored as 12,345.
            webAppInfoWithStamp.setStamp(System.currentTimeMillis()/1000); //设置时间戳
            // Both outcomes reload the list from local storage; the message reports success or failure.
            SharedPreferenceUtil.putUserAppDataJson(getContext(), webAppInfoWithStamp, true, new WebAppInfoWithStampEditCallback() {
                @Override
                public void success() {
                    presenter.getAppLibraryListFromLocal();
                    ToastUtils.makeText(getActivity(), getString(R.string.appui_mine_edit_success), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void fail() {
                    presenter.getAppLibraryListFromLocal();
                    ToastUtils.makeText(getActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // A failure in the loop or in the save call is only logged; no toast or reload
            // follows.
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the presenter reports a change, preinstalled apps are reloaded. The flag is then
        // cleared so the next resume does not reload again.
        if (presenter.isChange()) {
            loadInfoData();
            presenter.setChange(false);
        }
        if (adapter != null) {
            // The empty view shows only while the adapter has no items.
            noData.setVisibility(adapter.getSourceData().size()==0 ? View.VISIBLE : View.GONE);
        }
    }

}
