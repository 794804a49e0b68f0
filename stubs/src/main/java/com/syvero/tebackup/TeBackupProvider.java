package com.syvero.tebackup;

import android.text.TextUtils;

import com.calsatec.sdk.services.TsbApiServer;
import com.solbeto.router.AndroidRouter;
import com.syvero.tebackup.interfaces.ICPListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the provider of the key-backup module teBackup (toon://teBackup/..., a module of the
 * larger program, not in this repository), with only the routes the first commit calls: addCP makes
 * the key pair (CP) of a uid in the TSB key store through the app's TSB routes (toon://chat/
 * getTSBCommonKey, /generateTSBCommon), so that getTSBCommonKey answers it; removeCP drops it;
 * addCPListener keeps the listeners per CP type ("1" temail, "2" TAIP) for the module's backup and
 * import screens, which are not here either.
 */
public class TeBackupProvider {

    private final Map<String, CopyOnWriteArrayList<ICPListener>> mListeners = new ConcurrentHashMap<>();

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
        String key = type == null ? "" : type;
        mListeners.putIfAbsent(key, new CopyOnWriteArrayList<ICPListener>());
        if (listener != null) {
            mListeners.get(key).addIfAbsent(listener);
        }
    }
}
