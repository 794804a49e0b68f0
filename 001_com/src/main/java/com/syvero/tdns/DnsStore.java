/*
 * Loads the shared domain cache from a local JSON snapshot and from the router service, and saves
 * the merged result back to the snapshot. tryGetHttpDns is synchronized on the class, so callers
 * that find the cache empty run one at a time, and later ones return as soon as an earlier call
 * has filled it. Both sources pass through parseJson, which applies full or delta data to the
 * cache and rewrites the Router as a full snapshot.
 */
package com.syvero.tdns;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvero.tdns.entitys.Domain;
import com.syvero.tdns.entitys.DomainEntity;
import com.syvero.tdns.entitys.Router;
import com.syvero.tdns.net.NetCallback;
import com.syvero.tdns.utils.ALog;
import com.syvero.tdns.utils.Condition;
import com.syvero.tdns.utils.FileReaderWirter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 用于获取和存储解析的数据
 */
class DnsStore {

    /**
     * 获取数据的方法，保证同时只能有一个Thread在获取数据
     *
     * @param dnsCache 内存中的缓存对象
     */
    static synchronized void tryGetHttpDns(final Map<String, Domain> dnsCache, final String httpDnsLocalPath) {
        // Any entry already present means an earlier call finished loading, so neither the file
        // nor the network is touched.
        if (dnsCache.size() > 0) {
            return;
        }

        String localDNS = "";
        if ((new File(httpDnsLocalPath)).exists()) {
            localDNS = FileReaderWirter.readToString(httpDnsLocalPath);
        }

        String vertion = "0";    //从服务器获取http dns router数据需要本地版本信息，传入最初的版本
        CountDownLatch signal;

        // With no usable local data the latch starts at one, so the caller waits for the request
        // to report back; otherwise it starts at zero and await returns at once.
        if (Condition.isEmpty(localDNS)) {
            //没有本地缓存数据或者本地缓存数据是空
            signal = new CountDownLatch(1);//需要waite
        } else {
            signal = new CountDownLatch(0);//不需要waite
            Router oldRouter = parseJson(localDNS, dnsCache);
            //表示读取成功，设置版本号
            if (oldRouter != null) {
                // The snapshot's version goes into the request path, e.g. v=42 is sent as "42".
                vertion = oldRouter.getV() + "";
            } else {
                vertion = "-1"; //如果dns router数据解析异常，那么主动请求数据
            }
        }

        //请求http dns router

        try {
            final CountDownLatch reqLatch = signal;

            DnsModule.newInstance().requestBasicRouter(vertion, new NetCallback<String>() {
                @Override
                public void onResponse(String result) {
                    if (!Condition.isEmpty(result)) {
                        Router router = parseJson(result, dnsCache);
                        if (router != null) {
                            // The normalised full form is saved, so the next start can rebuild the
                            // cache from the file alone.
                            FileReaderWirter.writeToString(httpDnsLocalPath, new Gson().toJson(router));
                        }
                    }
                    // Counting down on success, empty text and failure alike releases a waiting
                    // caller in every outcome.
                    reqLatch.countDown();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, Throwable e) {
                    reqLatch.countDown();
                    ALog.e("HttpDns", String.format(Locale.getDefault(), "requestBasicRouter fail. errorCode = %d, errorMsg = %s", errorCode, errorMsg), e);
                }
            });
            reqLatch.await();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * 根据网络请求或者本地缓存中读取json反序列化成对象
     *
     * @param json String 类型的json
     * @param map  内存中缓存对象
     * @return 返回Router
     */
    private static Router parseJson(String json, Map<String, Domain> map) {
        Router router = null;
        if (!TextUtils.isEmpty(json)) {
            if (map == null) {
                map = new ConcurrentHashMap<>();
            }
            try {
                router = new Gson().fromJson(json, Router.class);
                if (null != router) {
                    // Full data replaces the cache outright; a delta first drops each domain named
                    // in its delete list.
                    if (router.isAlldata()) {
                        map.clear();
                    } else {
                        List<DomainEntity> deleteList = router.getDelete();
                        if (deleteList != null && !deleteList.isEmpty()) {
                            for (DomainEntity entity : deleteList) {
                                map.remove(entity.getDomain());
                            }
                        }
                    }
                    List<DomainEntity> updateList = router.getUpdate();
                    if (updateList != null && !updateList.isEmpty()) {
                        for (DomainEntity entity : updateList) {
                            // Each entry supplies one address, so every Domain built here has a
                            // one-element list, which the snapshot step reads at index 0.
                            List<String> ipList = new ArrayList<>();
                            ipList.add(entity.getUrl());
                            map.put(entity.getDomain(), new Domain(entity.getDomain(), ipList));
                        }
                    }

                    if (router.isAlldata()) {
                        router.setDelete(null);
                    } else {
                        // For a delta the snapshot is rebuilt from the whole merged map, e.g.
                        // cache {a, b} with delete [a] and update [c] gives update [b, c], marked
                        // as full data.
                        List<DomainEntity> result = new ArrayList<>();
                        for (String key : map.keySet()) {
                            Domain domain = map.get(key);
                            DomainEntity domainEntity = new DomainEntity();
                            domainEntity.setDomain(domain.getDomain());
                            domainEntity.setUrl(domain.getIpList().get(0));
                            result.add(domainEntity);
                        }
                        router.setAlldata(true);
                        router.setDelete(null);
                        router.setUpdate(result);
                    }
                }
            } catch (Exception e) {
                // Errors are logged, not thrown; if Gson itself fails the result stays null.
                ALog.e("DnsStore", "parseJson fail.", e);
            }

        }

        return router;
    }
}
