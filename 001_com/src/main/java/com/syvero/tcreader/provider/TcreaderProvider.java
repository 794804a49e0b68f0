/*
 * Each public method builds or checks a VcardReaderBean and hands it to open, which starts the
 * reader page with the bean serialized into its arguments. openVcardReader first reads the vCard
 * at the address as text while copying it into the cache directory. That directory comes from
 * cacheDir, which TCReaderApplicationInit also uses to empty it.
 */
package com.syvero.tcreader.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.tcreader.bean.VcardReaderBean;
import com.syvero.tcreader.view.VcardReaderFragment;
import com.syvero.vcard.utils.Screens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 名片阅读器模块（toon://TcreaderProvider）：打开名片阅读页，名片来自扫码得到的 vCard 文字、
 * vCard 地址（先读到阅读器缓存目录）或参数中的 vCard。
 */
public class TcreaderProvider implements IRouter {

    /**
     * Name of the subdirectory under the app cache dir; TCReaderApplicationInit clears it through
     * cacheDir.
     */
    static final String CACHE_DIR = "tcreader";

    /**
     * 扫码得到的 vCard 文字的阅读页；resultCode 为打开页面的请求码。
     */
    public void openTcreaderForScan(Activity activity, String scanResult, long cardId, int resultCode) {
        // Case-insensitive check for the vCard start marker anywhere in the text; a failure throws
        // because this method has no promise.
        if (TextUtils.isEmpty(scanResult) || !scanResult.toUpperCase().contains("BEGIN:VCARD")) {
            throw new IllegalArgumentException("the scanned text is not a vCard");
        }
        VcardReaderBean bean = new VcardReaderBean();
        bean.setVcardInfo(scanResult);
        // The cast keeps only the low 32 bits, e.g. 4294967297L becomes 1.
        bean.setCardid((int) cardId);
        bean.setResultCode(resultCode);
        open(activity, bean);
    }

    /**
     * vcardUrl 处名片的阅读页；relation 为 "self" 时是自己的名片（可编辑）。resolve 名片 id。
     */
    public void openVcardReader(Activity activity, String vcardUrl, long cardId, long sCardId, String myTmail,
                                String relation, int resultCode, VPromise promise) {
        String vcard;
        try {
            // Any IOException while reading rejects the promise, and no page opens.
            vcard = read(activity, vcardUrl);
        } catch (IOException e) {
            promise.reject(e);
            return;
        }
        VcardReaderBean bean = new VcardReaderBean();
        bean.setVcardInfo(vcard);
        bean.setCardid((int) cardId);
        bean.setMyTemail(myTmail);
        bean.setIsmSelf("self".equals(relation));
        bean.setEdit(bean.isIsmSelf());
        bean.setResultCode(resultCode);
        open(activity, bean);
        // Resolves the original long id, not the narrowed int kept in the bean.
        promise.resolve(cardId);
    }

    /**
     * 按参数打开名片阅读页，resolve 名片 id。
     */
    public void openVcardDetails(Activity activity, VcardReaderBean openReaderParams, VPromise promise) {
        if (openReaderParams == null || TextUtils.isEmpty(openReaderParams.getVcardInfo())) {
            promise.reject(new IllegalArgumentException("no card to read"));
            return;
        }
        open(activity, openReaderParams);
        // Here the id comes back from the int stored in the bean.
        promise.resolve((long) openReaderParams.getCardid());
    }

    private static void open(Activity activity, VcardReaderBean bean) {
        Bundle args = new Bundle();
        args.putSerializable(VcardReaderFragment.ARG_BEAN, bean);
        // Positive result codes become the request code; zero or negative ones become -1.
        Screens.open(activity, VcardReaderFragment.class, args, bean.getResultCode() > 0 ? bean.getResultCode() : -1);
    }

    static File cacheDir(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        // The result of mkdirs is ignored; when the directory already exists it returns false and
        // nothing changes.
        dir.mkdirs();
        return dir;
    }

    /**
     * 把 url（本地路径、file: 或 http(s)）处的 vCard 读到缓存目录再读出文字。
     */
    private static String read(Context context, String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new FileNotFoundException("no vCard address");
        }
        // The cache name is the hex of the address's hashCode, e.g. hashCode 255 gives ff.vcf and
        // -1 gives ffffffff.vcf, so two addresses with the same hash share one file.
        File cached = new File(cacheDir(context), Integer.toHexString(url.hashCode()) + ".vcf");
        // file: addresses go through URL just like http ones; anything else is opened as a local
        // file path.
        boolean remote = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = remote ? new URL(url).openStream() : new FileInputStream(url);
             OutputStream out = new FileOutputStream(cached)) {
            byte[] buffer = new byte[8192];
            int n;
            // Each chunk is written both to the cache file and to memory, so the returned text
            // comes from the same bytes as the cached copy.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                text.write(buffer, 0, n);
            }
        }
        // The bytes are decoded as UTF-8 whatever the source's own charset.
        return text.toString("UTF-8");
    }
}
