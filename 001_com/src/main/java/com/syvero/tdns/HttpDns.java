/*
 * Public entry point for resolving host names through a cached domain-to-IP table. init records
 * the app and points the local snapshot file into the app's files directory. It then seeds that
 * file from bundled config after an app version change and fills the cache. Every lookup first
 * checks whether the cache is empty and, if so, runs DnsStore's load on the calling thread, which
 * can block until the router request answers.
 */
package com.syvero.tdns;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.prinoren.core.LegoConfigService;
import com.syvero.tdns.constants.DNSConstants;
import com.syvero.tdns.entitys.Domain;
import com.syvero.tdns.utils.DNSSPUtil;
import com.syvero.tdns.utils.FileReaderWirter;
import com.syvero.tdns.utils.Global;
import com.syvero.tdns.utils.Header;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HttpDns 解析入口
 * <p>
 * Application 初始化:init
 */
public class HttpDns {
    private static String mVersionCode;

    //Domain对象的内存缓存,HashMap的key是域名
    private static final ConcurrentHashMap<String, Domain> DNS_CACHE = new ConcurrentHashMap<>();
    /**
     * Stays empty until load runs, so a lookup before init hands DnsStore an empty path.
     */
    private static String httpDnsLocalPath = "";

    /**
     * 初始化，必须先调用，否则无法正常使用
     */
    public static void init(Application context) {
        load(context);
    }

    /**
     * 初始化，自己设置 basicDomain
     */
    public static void init(Application context, String basicDomain) {
        // Set before load because the DnsModule built during the first fetch reads this value in
        // its constructor.
        Global.CUSTOM_DOMAIN = basicDomain;
        load(context);
    }

    private static void load(Application context) {
        Header.setApplication(context);
        File httpdns = new File(context.getFilesDir(), "HTTP_DNS.txt");
        httpDnsLocalPath = httpdns.getAbsolutePath();
        initLocalDns(context);
        checkCompletion();
    }

    private static void initLocalDns(Application application) {

        String lastVersionCode = DNSSPUtil.getInstance(application).getVersionCode();
        String currentVersionCode = getVersionCode(application);
        // Runs whenever the saved version code differs from the installed one, e.g. "5" saved and
        // "6" installed; the bundled default then overwrites the local snapshot before DnsStore
        // reads it.
        if (!TextUtils.equals(lastVersionCode, currentVersionCode)) {
            String defaultDns = LegoConfigService.getJsonLoader(DNSConstants.LEGO_BASE_PATH + "/dns.json")
                    .getString("defaultDns", "");
            // An empty default leaves any existing file in place, but the new version code is
            // still saved.
            if (!TextUtils.isEmpty(defaultDns)) {
                FileReaderWirter.writeToString(httpDnsLocalPath, defaultDns);
            }
            DNSSPUtil.getInstance(application).saveVersionCode(currentVersionCode);
        }

    }

    /**
     * 获取下一个IP地址
     *
     * @param domain 域名
     * @return String类型的返回值
     */
    public static String nextIp(String domain) {
        checkCompletion();
        Domain d = DNS_CACHE.get(domain);
        // Unknown domains give an empty string here, while getIpList returns null for them.
        return (null == d) ? "" : d.next();
    }

    /**
     * 获取第一个IP地址
     *
     * @param domain 域名
     * @return String类型的返回值
     */
    public static String firstIp(String domain) {
        checkCompletion();
        Domain d = DNS_CACHE.get(domain);
        return (null == d) ? "" : d.first();

    }

    /**
     * 获取IP地址列表
     *
     * @param domain 域名
     * @return 数组类型返回值
     */
    public static List<String> getIpList(String domain) {
        checkCompletion();
        Domain d = DNS_CACHE.get(domain);
        return (null == d) ? null : d.getIpList();

    }

    /**
     * 根据域名返回 Domain对象
     */
    public static Domain getDomainByKey(String domain) {
        checkCompletion();
        return DNS_CACHE.get(domain);
    }

    /**
     * 查看访问的 域名 是否缓存存在于缓存中
     */
    private static void checkCompletion() {
        // Only an empty cache triggers loading; once any domain is present, missing entries are
        // not fetched here.
        if (DNS_CACHE.size() == 0) {
            //缓存中没有任何对象，需要从 httpDns 中获取
            DnsStore.tryGetHttpDns(DNS_CACHE, httpDnsLocalPath);
        }
    }

    public static String getVersionCode(Context context) {
        // The code is computed once and kept; if package info cannot be read, the result stays
        // null and is retried on the next call.
        if (TextUtils.isEmpty(mVersionCode)) {
            PackageInfo packageInfo = HttpDns.getPackageInfo(context);
            if (packageInfo != null) {
                mVersionCode = packageInfo.versionCode + "";
            }
        }
        return mVersionCode;
    }

    public static synchronized PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
