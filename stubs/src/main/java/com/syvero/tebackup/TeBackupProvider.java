package com.syvero.tebackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsatec.sdk.services.NativeApiServices;
import com.calsatec.sdk.services.TsbApiServer;
import com.solbeto.router.AndroidRouter;
import com.syvero.tdns.utils.FileReaderWirter;
import com.syvero.tebackup.interfaces.ICPListener;
import com.syvero.tutils.TAppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the provider of the key-backup module teBackup (toon://teBackup/..., a module of the
 * larger program, not in this repository), with the routes the first commit calls:
 * <ul>
 * <li>addCP makes the key pair (CP) of a uid in the TSB key store through the app's TSB routes
 * (toon://chat/getTSBCommonKey, /generateTSBCommon), so that getTSBCommonKey answers it; removeCP
 * drops it; addCPListener keeps one listener per CP type ("1" temail, "2" TAIP), the latest.</li>
 * <li>registerBackup (the last step of signing up) backs the new account's CP up into the module's
 * own store, files/tebackup/&lt;uid&gt;.key (the "cloud": it outlives the device's accounts and key
 * store), tells the temail listener onCPBackup and opens the main screen (toon://chat/openSession).</li>
 * <li>selectImport opens {@link TeBackupActivity} for the caller's result: it restores the backed-up CP
 * of the given uid (or of the one picked from the list) through toon://chat/restorTSBCommon, when the
 * messaging server knows the account, tells the temail listener onCPImport and answers RESULT_OK with
 * the imported uids under "successList" (empty when there was nothing to import).</li>
 * <li>openBackupManager opens {@link TeBackupActivity} listing the backed-up accounts.</li>
 * </ul>
 */
public class TeBackupProvider {

    private static final String TYPE_TEMAIL = "1";

    private static final Map<String, ICPListener> LISTENERS = new ConcurrentHashMap<>();

    /**
     * @return whether uid has a key pair now (an existing one is kept)
     */
    public boolean addCP(String uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        return !TextUtils.isEmpty(uid)
                && (AndroidRouter.open("toon", "chat", "/getTSBCommonKey", params).getValue() != null
                || Boolean.TRUE.equals(AndroidRouter.open("toon", "chat", "/generateTSBCommon", params).getValue()));
    }

    public boolean removeCP(String uid) {
        return TsbApiServer.get().removeTSBCommon(uid);
    }

    public void addCPListener(String type, ICPListener listener) {
        if (listener != null) {
            LISTENERS.put(type == null ? "" : type, listener);
        }
    }

    public void registerBackup(Activity activity, String tmail) throws JSONException {
        String path = (String) AndroidRouter.open("toon", "chat", "/backTSBCommon").getValue();
        JSONObject all = path == null ? null : new JSONObject(FileReaderWirter.readToString(path));
        if (path != null) {
            new File(path).delete();
        }
        JSONArray keys = all == null ? new JSONArray() : all.getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            if (keys.getJSONObject(i).getString("uid").equals(tmail)) {
                FileReaderWirter.writeToString(backupFile(tmail).getPath(), keys.getJSONObject(i).toString());
                ICPListener listener = LISTENERS.get(TYPE_TEMAIL);
                if (listener != null) {
                    listener.onCPBackup(tmail);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("activity", activity);
                params.put("tmail", tmail);
                AndroidRouter.open("toon", "chat", "/openSession", params).call();
                return;
            }
        }
        throw new IllegalStateException("no key pair of " + tmail + " to back up");
    }

    public void selectImport(Activity activity, String uid, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TeBackupActivity.class)
                .putExtra(TeBackupActivity.EXTRA_IMPORT, true).putExtra(TeBackupActivity.EXTRA_UID, uid), requestCode);
    }

    public void openBackupManager(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TeBackupActivity.class), requestCode);
    }

    /**
     * The uids backed up in the module's store, sorted.
     */
    static List<String> backedUp() {
        List<String> uids = new ArrayList<>();
        String[] names = backupFile("").getParentFile().list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".key")) {
                uids.add(name.substring(0, name.length() - ".key".length()));
            }
        }
        Collections.sort(uids);
        return uids;
    }

    /**
     * Restores uid's backed-up CP on this device when the messaging server knows the account, and
     * tells the temail listener.
     */
    static boolean importCP(String uid) {
        String keys = uid == null ? "" : FileReaderWirter.readToString(backupFile(uid).getPath());
        if (keys.isEmpty() || !NativeApiServices.ContactServer.isActivatedTmail(uid)) {
            return false;
        }
        File restore = new File(TAppManager.getContext().getCacheDir(), "tebackup_restore.json");
        try {
            FileReaderWirter.writeToString(restore.getPath(), new JSONObject().put("type", "common")
                    .put("keys", new JSONArray(Arrays.asList(new JSONObject(keys)))).toString());
        } catch (JSONException e) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("path", restore.getPath());
        Object restored = AndroidRouter.open("toon", "chat", "/restorTSBCommon", params).getValue();
        restore.delete();
        if (!(restored instanceof Long) || (Long) restored < 1) {
            return false;
        }
        ICPListener listener = LISTENERS.get(TYPE_TEMAIL);
        if (listener != null) {
            listener.onCPImport(uid);
        }
        return true;
    }

    private static File backupFile(String uid) {
        Context context = TAppManager.getContext();
        File dir = new File(context.getFilesDir(), "tebackup");
        dir.mkdirs();
        return new File(dir, uid + ".key");
    }
}
