/*
 * Routes the single path "/displaycompletion" to a SplashProvider instance created when the mirror
 * is built, storing the reflected method with its parameter names and types for ModuleDelegater,
 * which invoke calls with the path and params.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;
import com.calsatec.module.SplashProvider;

import java.util.HashMap;

public final class Mirror_toon_splash implements IMirror {

    private final Object original = SplashProvider.class.newInstance();
    private final HashMap mapping = new HashMap();

    public Mirror_toon_splash() throws Exception {
        // The second parameter is the router's own VPromise type, written by its full class name
        // in the types text.
        mapping.put("/displaycompletion_METHOD", original.getClass().getMethod("displayCompletion", new Class[]{Activity.class, VPromise.class}));
        mapping.put("/displaycompletion_AGRS", "activity,promise");
        mapping.put("/displaycompletion_TYPES", "android.app.Activity,com.solbeto.router.VPromise");
    }

    public final void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
