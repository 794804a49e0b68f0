/*
 * Makes seven ToongineProvider methods callable by route path strings. The constructor creates one
 * provider instance and records three entries for each route: the reflected Method, its argument
 * names and its argument type names. invoke passes the route, the caller's parameters, that shared
 * instance and the table to ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toongine.adapter.provider.ToongineProvider;
import com.syvero.toongine.common.OpenAppInfo;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;
import java.util.Map;

public final class Mirror_toon_toongineprovider implements IMirror {
	private final Object original;
	// Route path + "_METHOD"/"_AGRS"/"_TYPES" -> reflected method, argument names, argument types
	private final HashMap mapping;

	/**
	 * Construction throws if ToongineProvider cannot be created through a no-arg constructor, or
	 * if any getMethod call finds no public method with exactly those parameter classes.
	 */
	public Mirror_toon_toongineprovider() throws Exception {
		this.original = ToongineProvider.class.newInstance();
		this.mapping = new HashMap();
		this.mapping.put("/openappattoongine_METHOD", this.original.getClass().getMethod("openAppAtToongine", new Class[]{Activity.class, OpenAppInfo.class}));
		this.mapping.put("/openappattoongine_AGRS", "activity,info");
		this.mapping.put("/openappattoongine_TYPES", "android.app.Activity,com.syvero.toongine.common.OpenAppInfo");
		// Route paths need not match method names, as here, where /shareback resolves to
		// openBackAppAtToongine.
		this.mapping.put("/shareback_METHOD", this.original.getClass().getMethod("openBackAppAtToongine", new Class[]{Activity.class, String.class}));
		this.mapping.put("/shareback_AGRS", "activity,params");
		this.mapping.put("/shareback_TYPES", "android.app.Activity,java.lang.String");
		this.mapping.put("/scanqrcodeback_METHOD", this.original.getClass().getMethod("openScanQRCodeBackAppAtToongine", new Class[]{Activity.class, String.class}));
		this.mapping.put("/scanqrcodeback_AGRS", "activity,params");
		this.mapping.put("/scanqrcodeback_TYPES", "android.app.Activity,java.lang.String");
		this.mapping.put("/gettoonginever_METHOD", this.original.getClass().getMethod("getToongineVer", new Class[]{Activity.class}));
		this.mapping.put("/gettoonginever_AGRS", "activity");
		this.mapping.put("/gettoonginever_TYPES", "android.app.Activity");
		this.mapping.put("/gettoonginebuild_METHOD", this.original.getClass().getMethod("getToongineBuild", new Class[]{Activity.class}));
		this.mapping.put("/gettoonginebuild_AGRS", "activity");
		this.mapping.put("/gettoonginebuild_TYPES", "android.app.Activity");
		// getMethod matches on the raw Map class, since generics are erased at runtime, while the
		// _TYPES string records the full generic form.
		this.mapping.put("/setopenextraappinfo_METHOD", this.original.getClass().getMethod("setOpenInsideAppInfo", new Class[]{Map.class}));
		this.mapping.put("/setopenextraappinfo_AGRS", "openMap");
		this.mapping.put("/setopenextraappinfo_TYPES", "java.util.Map<java.lang.String,java.lang.Object>");
		// An empty Class array selects the no-argument reload, which is why the _AGRS and _TYPES
		// entries are empty strings.
		this.mapping.put("/reload_METHOD", this.original.getClass().getMethod("reload", new Class[0]));
		this.mapping.put("/reload_AGRS", "");
		this.mapping.put("/reload_TYPES", "");
	}

	/**
	 * Any exception thrown by the delegate propagates unchanged to the caller.
	 */
	public final void invoke(String method, ParamsWrapper wrapper) throws Exception {
		ModuleDelegater.invoke(method, wrapper, this.original, this.mapping);
	}
}
