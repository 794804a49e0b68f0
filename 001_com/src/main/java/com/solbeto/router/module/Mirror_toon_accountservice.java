/*
 * Makes five methods of one AccountService instance callable by route path. The constructor
 * creates that instance by reflection and fills a HashMap with three keys per route: the route
 * plus "_METHOD" holds the resolved Method, "_AGRS" holds the parameter names joined by commas,
 * and "_TYPES" holds the parameter type names, both in declaration order. invoke passes the route
 * flag, the caller's ParamsWrapper, the instance and the map to ModuleDelegater.invoke, which does
 * the lookup.
 */
package com.solbeto.router.module;

import com.syvero.taccount.AccountService;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

public final class Mirror_toon_accountservice implements IMirror {

    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_accountservice() throws Exception {
        // Class.newInstance needs an accessible no-argument constructor. A failure there, or a
        // NoSuchMethodException from any getMethod below, stops the whole mirror from being built.
        original = AccountService.class.newInstance();
        mapping = new HashMap();
        mapping.put("/openaccountmanagerpage_METHOD", original.getClass().getMethod("openAccountManagerPage", android.content.Context.class, com.solbeto.router.VPromise.class));
        mapping.put("/openaccountmanagerpage_AGRS", "context,promise");
        mapping.put("/openaccountmanagerpage_TYPES", "android.content.Context,com.solbeto.router.VPromise");
        // The route key need not match the method name. "/geticp" resolves to
        // getAccountSourceList.
        mapping.put("/geticp_METHOD", original.getClass().getMethod("getAccountSourceList", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/geticp_AGRS", "keyword,promise");
        mapping.put("/geticp_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/getpresettapp_METHOD", original.getClass().getMethod("getPresetTapp", com.solbeto.router.VPromise.class));
        mapping.put("/getpresettapp_AGRS", "promise");
        mapping.put("/getpresettapp_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/accountsettingchanged_METHOD", original.getClass().getMethod("accountSettingChanged"));
        // A method with no parameters still gets both string entries, set to empty strings rather
        // than left out.
        mapping.put("/accountsettingchanged_AGRS", "");
        mapping.put("/accountsettingchanged_TYPES", "");
        mapping.put("/addlocalaccount_METHOD", original.getClass().getMethod("addLocalAccount", com.syvero.taip.entity.AapInfoOut.class));
        mapping.put("/addlocalaccount_AGRS", "appInfo");
        mapping.put("/addlocalaccount_TYPES", "com.syvero.taip.entity.AapInfoOut");
    }

    @Override
    public final void invoke(String methodFlag, ParamsWrapper paramsWrapper) throws Exception {
        ModuleDelegater.invoke(methodFlag, paramsWrapper, original, mapping);
    }
}
