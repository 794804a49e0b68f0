/*
 * Exposes the scan provider's dealScanResult method under path /dealscanresult. For that path it
 * stores the reflected Method and the ordered argument names, then hands every call to
 * ModuleDelegater.
 */
package com.solbeto.router.module;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;
import com.calsatec.module.CustomScanProvider;

import java.util.HashMap;

/**
 * Exposes CustomScanProvider (@RouterModule host "CustomTmailScanProvider") under its route path.
 */
public final class Mirror_toon_customtmailscanprovider implements IMirror {

    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_customtmailscanprovider() throws Exception {
        // One provider instance is made per Mirror, and CPromise caches the Mirror, so all calls
        // share this instance.
        original = CustomScanProvider.class.newInstance();
        mapping = new HashMap();
        // getMethod throws NoSuchMethodException if the provider's signature differs, which makes
        // Mirror construction fail and the route reject.
        mapping.put("/dealscanresult_METHOD", original.getClass().getMethod("dealScanResult", android.app.Activity.class, String.class, com.solbeto.router.VPromise.class));
        // Keys are lowercase because ModuleDelegater lowercases the path before lookup, and the
        // names must match the method's parameters in count and order.
        mapping.put("/dealscanresult_AGRS", "activity,scanResult,promise");
        mapping.put("/dealscanresult_TYPES", "android.app.Activity,java.lang.String,com.solbeto.router.VPromise");
    }

    @Override
    public final void invoke(String methodFlag, ParamsWrapper paramsWrapper) throws Exception {
        ModuleDelegater.invoke(methodFlag, paramsWrapper, original, mapping);
    }
}
