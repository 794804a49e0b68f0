/*
 * Registers each route under three keys of the lower-cased path: _METHOD holds the reflected
 * TeBackupProvider method, _AGRS its parameter names and _TYPES their type names, comma-separated;
 * invoke passes path, params, provider and this map to ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;
import com.syvero.tebackup.TeBackupProvider;
import com.syvero.tebackup.interfaces.ICPListener;

import java.util.HashMap;

/**
 * STAND-IN: the route module of the key-backup module teBackup (not in this repository), exposing
 * the stand-in TeBackupProvider's addCP, removeCP, addCPListener, registerBackup, selectImport and
 * openBackupManager in the first commit's Mirror form.
 */
public final class Mirror_toon_tebackup implements IMirror {

    private final Object original = new TeBackupProvider();
    private final HashMap mapping = new HashMap();

    public Mirror_toon_tebackup() throws Exception {
        mapping.put("/addcp_METHOD", original.getClass().getMethod("addCP", String.class));
        mapping.put("/addcp_AGRS", "uid");
        mapping.put("/addcp_TYPES", "java.lang.String");
        mapping.put("/removecp_METHOD", original.getClass().getMethod("removeCP", String.class));
        mapping.put("/removecp_AGRS", "uid");
        mapping.put("/removecp_TYPES", "java.lang.String");
        mapping.put("/addcplistener_METHOD", original.getClass().getMethod("addCPListener", String.class, ICPListener.class));
        mapping.put("/addcplistener_AGRS", "type,listener");
        mapping.put("/addcplistener_TYPES", "java.lang.String,com.syvero.tebackup.interfaces.ICPListener");
        mapping.put("/registerbackup_METHOD", original.getClass().getMethod("registerBackup", Activity.class, String.class));
        mapping.put("/registerbackup_AGRS", "activity,tmail");
        mapping.put("/registerbackup_TYPES", "android.app.Activity,java.lang.String");
        mapping.put("/selectimport_METHOD", original.getClass().getMethod("selectImport", Activity.class, String.class, int.class));
        mapping.put("/selectimport_AGRS", "activity,uid,requestCode");
        mapping.put("/selectimport_TYPES", "android.app.Activity,java.lang.String,int");
        mapping.put("/openbackupmanager_METHOD", original.getClass().getMethod("openBackupManager", Activity.class, int.class));
        mapping.put("/openbackupmanager_AGRS", "activity,requestCode");
        mapping.put("/openbackupmanager_TYPES", "android.app.Activity,int");
    }

    @Override
    public void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
