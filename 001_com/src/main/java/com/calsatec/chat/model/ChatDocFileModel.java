package com.calsatec.chat.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.calsatec.chat.bean.FileDocListBean;
import com.calsatec.chat.contract.ChatDocFileContact;
import com.calsatec.sdk.body.CommonBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvero.standin.DeviceMediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 手机里的文档：扫描外部存储，按后缀找出文档并按 MIME 类型分组（每项为未选中的 FileBody，
 * 状态 -2，创建时间为秒），分组结果可缓存到文件里下次先显示；另可取最近拍的一张照片。
 */
public class ChatDocFileModel implements ChatDocFileContact.Model {

    /**
     * 扫描的目录层数上限
     */
    static final int MAX_DEPTH = 6;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final Map<String, String> MIME = new LinkedHashMap<>();

    static {
        MIME.put(".doc", "application/msword");
        MIME.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME.put(".xls", "application/vnd.ms-excel");
        MIME.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME.put(".pdf", "application/pdf");
        MIME.put(".ppt", "application/vnd.ms-powerpoint");
        MIME.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME.put(".pages", "application/x-iwork-pages-sffpages");
        MIME.put(".numbers", "application/x-iwork-numbers-sffnumbers");
        MIME.put(".key", "application/x-iwork-keynote-sffkey");
        MIME.put(".txt", "text/plain");
    }

    /**
     * 订阅时扫描外部存储，按给定后缀（可不带点，大小写不论）找文档，按 MIME 类型分组；
     * 分组顺序同后缀顺序，组内按修改时间从新到旧
     */
    @Override
    public Observable<List<FileDocListBean>> getDocFiles(Context context, final String... suffix) {
        return Observable.fromCallable(new Callable<List<FileDocListBean>>() {
            @Override
            public List<FileDocListBean> call() {
                return scan(Environment.getExternalStorageDirectory(), suffix);
            }
        });
    }

    static List<FileDocListBean> scan(File root, String... suffixes) {
        Map<String, List<CommonBody.FileBody>> groups = new LinkedHashMap<>();
        List<String> wanted = new ArrayList<>();
        if (suffixes != null) {
            for (String s : suffixes) {
                if (!TextUtils.isEmpty(s)) {
                    String suffix = (s.startsWith(".") ? s : "." + s).toLowerCase(Locale.US);
                    wanted.add(suffix);
                    String mime = mimeOf(suffix);
                    if (!groups.containsKey(mime)) {
                        groups.put(mime, new ArrayList<CommonBody.FileBody>());
                    }
                }
            }
        }
        collect(root, wanted, groups, 0);
        List<FileDocListBean> result = new ArrayList<>();
        for (Map.Entry<String, List<CommonBody.FileBody>> entry : groups.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                java.util.Collections.sort(entry.getValue(), new java.util.Comparator<CommonBody.FileBody>() {
                    @Override
                    public int compare(CommonBody.FileBody a, CommonBody.FileBody b) {
                        return Long.compare(b.getCreateTime(), a.getCreateTime());
                    }
                });
                result.add(new FileDocListBean(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }

    private static String mimeOf(String suffix) {
        String mime = MIME.get(suffix);
        return mime == null ? "application/octet-stream" : mime;
    }

    private static void collect(File dir, List<String> wanted, Map<String, List<CommonBody.FileBody>> groups, int depth) {
        File[] children = dir == null || depth > MAX_DEPTH ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, wanted, groups, depth + 1);
                continue;
            }
            String name = child.getName();
            int dot = name.lastIndexOf('.');
            String suffix = dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
            if (!wanted.contains(suffix) || child.length() <= 0) {
                continue;
            }
            CommonBody.FileBody body = new CommonBody.FileBody();
            body.setLocalPath(child.getAbsolutePath());
            body.setDesc(name);
            body.setSize(child.length());
            body.setFormat(mimeOf(suffix));
            body.setStatus(-2);
            body.setCreateTime(child.lastModified() / 1000);
            groups.get(mimeOf(suffix)).add(body);
        }
    }

    /**
     * 订阅时发出最近 length 秒内拍的最新一张照片的路径；没有就不发出直接结束
     */
    @Override
    public Observable<String> getRecentPic(Context context, final int length) {
        return Observable.defer(new rx.functions.Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                long now = System.currentTimeMillis();
                for (DeviceMediaStore.Media media : DeviceMediaStore.query()) {
                    if (media.mimeType != null && media.mimeType.startsWith("image/")) {
                        return now - media.modified <= length * 1000L ? Observable.just(media.path)
                                : Observable.<String>empty();
                    }
                }
                return Observable.empty();
            }
        });
    }

    /**
     * 订阅时读出 key（缓存文件路径）里保存的分组；没有或读不了时发出空列表
     */
    @Override
    public Observable<List<FileDocListBean>> getCachedDocFiles(final String key) {
        return Observable.fromCallable(new Callable<List<FileDocListBean>>() {
            @Override
            public List<FileDocListBean> call() {
                File file = TextUtils.isEmpty(key) ? null : new File(key);
                if (file == null || !file.isFile()) {
                    return new ArrayList<>();
                }
                try (Reader reader = new InputStreamReader(new FileInputStream(file), UTF8)) {
                    List<FileDocListBean> list = new Gson().fromJson(reader,
                            new TypeToken<List<FileDocListBean>>() {
                            }.getType());
                    return list == null ? new ArrayList<FileDocListBean>() : list;
                } catch (IOException | RuntimeException e) {
                    return new ArrayList<>();
                }
            }
        });
    }

    /**
     * 把分组写进 key（缓存文件路径），需要时建出目录
     */
    @Override
    public void saveCachedDocFiles(List<FileDocListBean> listFile, String key) {
        if (TextUtils.isEmpty(key) || listFile == null) {
            return;
        }
        File file = new File(key);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), UTF8)) {
            new Gson().toJson(listFile, writer);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + key, e);
        }
    }
}
