/*
 * Makes the single getlogfile method of a TMailLogProvider instance callable under the route
 * "/getlogfile". It uses the same three-entry map as the other mirrors and forwards calls to
 * ModuleDelegater.invoke.
 */
package com.solbeto.router.module;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;
import com.calsatec.log.TMailLogProvider;

import java.util.HashMap;

public final class Mirror_toon_log implements IMirror {

    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_log() throws Exception {
        original = TMailLogProvider.class.newInstance();
        mapping = new HashMap();
        // getMethod is case-sensitive, so the provider must declare exactly "getlogfile" in lower
        // case, or construction throws.
        mapping.put("/getlogfile_METHOD", original.getClass().getMethod("getlogfile", com.solbeto.router.VPromise.class));
        mapping.put("/getlogfile_AGRS", "promise");
        mapping.put("/getlogfile_TYPES", "com.solbeto.router.VPromise");
    }

    @Override
    public final void invoke(String methodFlag, ParamsWrapper paramsWrapper) throws Exception {
        ModuleDelegater.invoke(methodFlag, paramsWrapper, original, mapping);
    }
}
