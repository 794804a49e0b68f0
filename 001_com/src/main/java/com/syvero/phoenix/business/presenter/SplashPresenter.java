/*
 * Decides at launch which splash ad to show, if any, from a per-language JSON ad list cached in
 * shared preferences, and refreshes that cache from the server in the background. loadData first
 * clears the cache if the app version changed. It then picks the first active ad whose publish
 * window contains the current time and whose image file exists; otherwise it tells the view to
 * show no page. updateData sends the screen size, language and cached timestamp, downloads the
 * returned images, merges the list into the cache by id and prunes expired entries.
 * taipEventCenterCall routes to the guide on a new version code, or else to the main screen.
 */
package com.syvero.phoenix.business.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.syvero.phoenix.basic.constants.Constants;
import com.syvero.phoenix.business.activity.GuideActivity;
import com.syvero.phoenix.business.bean.NetResultBeanNew;
import com.syvero.phoenix.business.bean.SplashPageInputBean;
import com.syvero.phoenix.business.bean.SplashPageOutputBean;
import com.syvero.phoenix.business.bean.SplashPageOutputListBean;
import com.syvero.phoenix.business.contract.SplashContract;
import com.syvero.phoenix.business.utils.SplashSPUtil;
import com.syvero.phoenix.business.utils.VersionUtils;
import com.syvero.phoenix.uitls.FileUtil;
import com.syvero.phoenix.uitls.SharedPreferencesSystemUtil;
import com.syvero.phoenix.uitls.net.INetCallBack;
import com.syvero.phoenix.uitls.net.NetService;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tlog.TLog;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ui.ScreenUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashPresenter implements SplashContract.Presenter {

    private static final String TAG = SplashPresenter.class.getSimpleName();
    SplashContract.View mView;

    public SplashPresenter(SplashContract.View view) {
        mView = view;
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        // The language keys every cache and version read below, and the background refresh uses
        // the same value.
        String language = MultilingualUtil.currentLanguage();// 获取APP语言
        //校验当前版本和上次记录的版本是否一致
        checkVersion(language);
        // 从SPUtil拿JsonData
        String json = SharedPreferencesSystemUtil.getInstance().getWelcomePageData(language);
        // The cache is empty on first run or after clearAllFile, so no ad is shown.
        if (TextUtils.isEmpty(json)) {
            mView.startEnterMain("noPage", null, null);
        } else {
            SplashPageOutputListBean splashPageOutputListBean = null;
            try {
                // Malformed JSON leaves the bean null, which falls through to the no-page case
                // below.
                splashPageOutputListBean = new Gson().fromJson(json, SplashPageOutputListBean.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (splashPageOutputListBean == null || splashPageOutputListBean.getPicList() == null || splashPageOutputListBean.getPicList().size() == 0) {
                mView.startEnterMain("noPage", null, null);//启动页
            } else {
                SplashPageOutputBean outputBean = null;
                long currentTime = System.currentTimeMillis();
                //找到符合条件的图片
                for (SplashPageOutputBean temp : splashPageOutputListBean.getPicList()) {
                    // Status 1 marks an in-use ad. Both window ends are inclusive: with start
                    // 1000, end 2000 and now 2000, the ad qualifies. The first match in list order
                    // wins.
                    if (temp.getStatus() == 1 && currentTime <= temp.getPublishEndTime() && currentTime >= temp.getPublishStartTime()) {
                        outputBean = temp;
                        break;
                    }
                }
                if (outputBean != null) {//本地图片列表中存在符合条件的图片

                    File filePic = new File(outputBean.getPicLocalPath());
                    if (filePic.exists()) {
                        mView.startEnterMain(outputBean.getPicType(), null, outputBean.getPicLocalPath());//显示广告页
                    } else {//本地图片列表中存在符合条件的图片，找到了，但是图片没有下载到本地
                        // The download serves a later launch; this launch shows no page.
                        downLoadFile(outputBean);
                        mView.startEnterMain("noPage", null, null);
                    }
                } else {//本地图片列表中，不存在符合条件的图片
                    mView.startEnterMain("noPage", null, null);//启动页
                }
            }
        }
        //更新广告数据
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                updateData(language);
            }
        });
    }

    /**
     * 校验版本
     */
    private void checkVersion(String language) {
        // On first run the version is only recorded. When the version changes, the new one is
        // stored and the cache and files are wiped: stored "2.1" with current "2.2" clears
        // everything.
        String currentVersionCode = TAppManager.getVersion();
        String lastVersionCode = SharedPreferencesSystemUtil.getInstance().getOldVersion(language);
        //版本变化时清除广告页缓存
        if (!TextUtils.isEmpty(lastVersionCode) && !currentVersionCode.equals(lastVersionCode)) {
            SharedPreferencesSystemUtil.getInstance().saveOldVersion(language, currentVersionCode);
            clearAllFile(language);
        }
        // This branch and the one above cannot both run, because one needs an empty stored version
        // and the other a non-empty one.
        if (TextUtils.isEmpty(lastVersionCode)) {
            SharedPreferencesSystemUtil.getInstance().saveOldVersion(language, currentVersionCode);
        }
    }

    /**
     * 更新数据
     */
    private void updateData(String language) {
        SplashPageInputBean inputBean = new SplashPageInputBean();
        inputBean.setWidth("" + ScreenUtil.widthPixels);
        inputBean.setHeight("" + ScreenUtil.heightPixels);
        //从本地沙盒获取广告数据
        String json = SharedPreferencesSystemUtil.getInstance().getWelcomePageData(language);
        // A one-element array lets the anonymous callback below replace the bean while the local
        // variable stays effectively final. With no cached JSON, Gson yields null.
        SplashPageOutputListBean[] splashPageOutputListBean = {new Gson().fromJson(json, SplashPageOutputListBean.class)};
        //拿到本地JsonData的时间戳
        String timeStamp = splashPageOutputListBean[0] == null ? "0" : splashPageOutputListBean[0].getTimestamp();
        //若时间戳为null,给0   否则为时间戳
        inputBean.setTimestamp(timeStamp == null ? "0" : timeStamp);
        inputBean.setLangType(language);

        // The host is looked up by key; a default host is used when the lookup returns empty.
        String domain = NetService.getHostMain("otm.temail.manage");
        NetService.getInstance().getAppStartUpConfig(
                (TextUtils.isEmpty(domain) ? "http://otm.example" : domain) + "/api/getAppStartUpPic",
                splashPageInputBeansToMap(inputBean), new INetCallBack() {
                    @Override
                    public void onFailure(String info) {
                        // Expired entries are pruned even when the request fails.
                        clearTimeoutFile(language);
                    }

                    @Override
                    public void onSuccess(String data) {
                        TLog.logD(TAG, "data:" + data);
                        Type type = new TypeToken<NetResultBeanNew<SplashPageOutputListBean>>() {
                        }.getType();
                        NetResultBeanNew<SplashPageOutputListBean> netResultBean = null;
                        try {
                            netResultBean = new Gson().fromJson(data, type);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }

                        if (netResultBean != null) {
                            // Only the OK code is processed; any other code is just logged.
                            if (netResultBean.getCode() == Constants.OK_RESULT_CODE) {
                                String filePath = Constants.getWelcomePageDataPath();
                                //重新赋值图片地址和链接
                                if (netResultBean.getData() != null && netResultBean.getData().getPicList() != null) {
                                    for (SplashPageOutputBean temp : netResultBean.getData().getPicList()) {
                                        // Each returned entry gets a newly generated file name
                                        // under the welcome-page directory, and its download
                                        // starts right away, before the merge below.
                                        String picFileName = Constants.getWelcomePageDataFileName("pic");
                                        temp.setPicLocalPath(filePath + picFileName);
                                        temp.setPicLocalName(picFileName);
                                        temp.setLocalPath(filePath);
                                        downLoadFile(temp);
                                    }
                                }
                                // An empty list means the cache is current, so the cached list and
                                // timestamp stay as they are.
                                if (netResultBean.getData() == null || netResultBean.getData().getPicList() == null || netResultBean.getData().getPicList().size() == 0) {
                                    //返回的如果是空,说明是最新数据，保持不变
                                } else {
                                    //返回的有值，说明有新数据
                                    if (splashPageOutputListBean[0] == null) {//本地没有数据
                                        // An empty container is created so the merge below always
                                        // has a list to write into.
                                        splashPageOutputListBean[0] = new SplashPageOutputListBean();
                                        splashPageOutputListBean[0].setPicList(new ArrayList<>());
                                    } else {//本地有数据
                                        if (splashPageOutputListBean[0].getPicList() == null) {//但是列表是空的
                                            splashPageOutputListBean[0].setPicList(new ArrayList<>());
                                        }
                                    }
                                    List<SplashPageOutputBean> netSplashPages = netResultBean.getData().getPicList();
                                    List<SplashPageOutputBean> picOutList = splashPageOutputListBean[0].getPicList();
                                    // When local entries exist, they are merged with the server
                                    // list by id.
                                    if (!picOutList.isEmpty()) {//汇总从服务器拉取下来的
                                        HashMap<Integer, SplashPageOutputBean> localMap = new HashMap<>();
                                        for (SplashPageOutputBean picOut : picOutList) {
                                            localMap.put(picOut.getId(), picOut);
                                        }
                                        ArrayList<SplashPageOutputBean> removeList = new ArrayList<>();
                                        for (SplashPageOutputBean netSplashPage : netSplashPages) {
                                            if (netSplashPage.getStatus() == 2) {
                                                //下载的广告中“停止使用”的广告
                                                if (localMap.containsKey(netSplashPage.getId())) {//本地有
                                                    // A status 2 entry removes the local entry with the
                                                    // same id and queues its file for deletion; ids not
                                                    // held locally are ignored.
                                                    removeList.add(localMap.remove(netSplashPage.getId()));
                                                }
                                            } else if (netSplashPage.getStatus() == 1) {
                                                //下载的广告中“使用中”的广告
                                                //本地的列表更新或新增
                                                SplashPageOutputBean oldPage = localMap.put(netSplashPage.getId(), netSplashPage);
                                                // A status 1 entry adds or replaces by id, and a
                                                // replaced entry's old file is queued for deletion
                                                // because the new entry has its own file name.
                                                // Example: local ids {5,7} and server [7 status 1, 5
                                                // status 2, 9 status 1] leave the map as {new 7, 9}
                                                // and removeList as [old 7, 5].
                                                if (oldPage != null) {
                                                    removeList.add(oldPage);
                                                }
                                            } else {
                                                //正常不会走到这里
                                                TLog.logD(TAG, "数据错误：" + netSplashPage.toString());
                                            }
                                        }
                                        picOutList.clear();
                                        // The list order now follows HashMap iteration rather than
                                        // server order, and that order decides which ad loadData
                                        // picks when several qualify.
                                        picOutList.addAll(localMap.values());
                                        //删除本地的文件
                                        deleteLocalFile(removeList);
                                    } else {
                                        // With no local entries, only status 1 entries are kept.
                                        // Each is inserted at the front, so server order [a, b] is
                                        // stored as [b, a].
                                        for (SplashPageOutputBean netSplashPage : netSplashPages) {
                                            if (netSplashPage.getStatus() == 1) {
                                                picOutList.add(0, netSplashPage);
                                            }
                                        }
                                    }
                                    // The server timestamp is stored only when the server returned
                                    // a non-empty list.
                                    splashPageOutputListBean[0].setTimestamp(netResultBean.getData().getTimestamp());
                                    //存入本地沙盒
                                    SharedPreferencesSystemUtil.getInstance().saveWelcomePageData(language, new Gson().toJson(splashPageOutputListBean[0]));
                                }
                            } else {
                                TLog.logD(TAG, "err : " + netResultBean.toString());
                            }
                        }
                        // Pruning also runs after a parse failure or a non-OK code.
                        clearTimeoutFile(language);
                    }
                });
    }

    /**
     * 清空广告页文件记录  本地存储，本地文件
     */
    private void clearAllFile(String language) {
        //清理本地存储
        SharedPreferencesSystemUtil.getInstance().saveWelcomePageData(language, "");
        //清理本地文件
        new FileUtil().deletePath(Constants.getWelcomePageDataPath());
    }

    /**
     * 清除过期图片文件 包括本地存储和本地文件
     */
    private void clearTimeoutFile(String language) {
        // Entries whose end time has passed are dropped together with their files; entries not yet
        // started are kept. With end 2000 and now 2001, the entry is removed.
        long currentTime = System.currentTimeMillis();
        String json = SharedPreferencesSystemUtil.getInstance().getWelcomePageData(language);
        if (!TextUtils.isEmpty(json)) {
            SplashPageOutputListBean splashPageOutputListBean = null;
            try {
                splashPageOutputListBean = new Gson().fromJson(json, SplashPageOutputListBean.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (splashPageOutputListBean != null && splashPageOutputListBean.getPicList() != null && splashPageOutputListBean.getPicList().size() > 0) {
                List<SplashPageOutputBean> appStartUpPicOutList = splashPageOutputListBean.getPicList();
                List<SplashPageOutputBean> mDeleteCache = new ArrayList<>();
                //appStartUpPicOutList 中过期的，找出放入mDeleteCache对象，从appStartUpPicOutList移除
                for (SplashPageOutputBean temp : appStartUpPicOutList) {
                    if (currentTime > temp.getPublishEndTime()) {
                        mDeleteCache.add(temp);
                    }
                }
                if (mDeleteCache.size() > 0) {
                    deleteLocalFile(mDeleteCache);
                    // removeAll matches entries taken from this same list, so the same instances
                    // are found and removed.
                    appStartUpPicOutList.removeAll(mDeleteCache);
                    splashPageOutputListBean.setPicList(appStartUpPicOutList);
                    SharedPreferencesSystemUtil.getInstance().saveWelcomePageData(language, new Gson().toJson(splashPageOutputListBean));
                }
            }
        }
    }

    /**
     * 删除无效缓存文件
     */
    private void deleteLocalFile(List<SplashPageOutputBean> mDeleteCache) {
        // A null list does nothing.
        if (mDeleteCache != null) {
            for (SplashPageOutputBean temp : mDeleteCache) {
                new FileUtil().deleteFile(new File(temp.getPicLocalPath()));
            }
        }
    }

    /**
     * 下载图片文件
     */
    private void downLoadFile(final SplashPageOutputBean temp) {
        // Download failures are ignored; the next loadData that finds the file missing starts the
        // download again.
        NetService.getInstance().downloadFile(temp.getPicUrl(), temp.getLocalPath(), temp.getPicLocalName(), new INetCallBack() {
            @Override
            public void onFailure(String info) {
            }

            @Override
            public void onSuccess(String data) {
                TLog.logD(TAG, "onSuccess " + temp.getPicLocalPath());
            }
        });
    }

    /**
     * systemType is read from the bean as built, because updateData never sets it.
     */
    private HashMap<String, String> splashPageInputBeansToMap(SplashPageInputBean inputBean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("height", inputBean.getHeight());
        map.put("width", inputBean.getWidth());
        map.put("timestamp", inputBean.getTimestamp());
        map.put("langType", inputBean.getLangType());
        map.put("systemType", inputBean.getSystemType());
        return map;
    }

    @Override
    public void taipEventCenterCall() {
        // This version code is kept in SplashSPUtil, apart from the per-language version that
        // checkVersion stores.
        String  lastVersionCode = SplashSPUtil.getInstance(mView.getContext()).getVersionCode();
        String currentVersionCode = VersionUtils.getVersionCode(mView.getContext());
        // A differing code opens the guide and saves the current code, so the guide appears once
        // per version, and then the splash finishes.
        if (!TextUtils.equals(lastVersionCode,currentVersionCode)){
            Intent intent = new Intent();
            intent.setClass(mView.getContext(), GuideActivity.class);
            mView.getContext().startActivity(intent);
            SplashSPUtil.getInstance(mView.getContext()).saveVersionCode(currentVersionCode);
            ((Activity)mView.getContext()).finish();
        }else {
            // When the code is unchanged, MainRouter opens the main screen and finishes the splash
            // itself after routing.
            MainRouter mainRouter = new MainRouter();
            mainRouter.openMain((Activity)mView.getContext());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
