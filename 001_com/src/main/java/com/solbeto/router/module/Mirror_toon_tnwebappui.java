/*
 * Connects three paths to one AppUiProvider instance through the same kind of reflected table the
 * other mirrors build, with invoke forwarding the path and params to ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;

import java.util.ArrayList;
import java.util.HashMap;

import syvero.com.appui.AppUiProvider;

public final class Mirror_toon_tnwebappui implements IMirror {

    private final Object original = AppUiProvider.class.newInstance();
    private final HashMap mapping = new HashMap();

    public Mirror_toon_tnwebappui() throws Exception {
        // Route names differ from method names here: "/apphome" resolves openAppHome and
        // "/openlistpage" resolves openPluginAppLibraryActivity.
        mapping.put("/apphome_METHOD", original.getClass().getMethod("openAppHome", new Class[]{Activity.class}));
        mapping.put("/apphome_AGRS", "activity");
        mapping.put("/apphome_TYPES", "android.app.Activity");
        mapping.put("/openlistpage_METHOD", original.getClass().getMethod("openPluginAppLibraryActivity", new Class[]{Activity.class, ArrayList.class, String.class}));
        mapping.put("/openlistpage_AGRS", "activity,installAppList,additionInfo");
        mapping.put("/openlistpage_TYPES", "android.app.Activity,java.util.ArrayList<java.lang.String>,java.lang.String");
        // In this nine-parameter signature VPromise comes first, not last as in the other mirrors,
        // followed by the Activity and seven Strings. The names and types texts follow the same
        // order.
        mapping.put("/openapp_METHOD", original.getClass().getMethod("openWebApp", new Class[]{VPromise.class, Activity.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class}));
        mapping.put("/openapp_AGRS", "promise,activity,appUrl,appInfo,appId,appParams,userInfo,token,publishKeyUrl");
        mapping.put("/openapp_TYPES", "com.solbeto.router.VPromise,android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
    }

    public final void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
