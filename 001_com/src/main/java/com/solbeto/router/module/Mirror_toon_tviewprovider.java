/*
 * Makes three TViewProvider dialog methods callable by route path strings. Each method takes a
 * Context, a bean of its own type and a VPromise, and each is listed in the table with its Method,
 * argument names and type names. invoke passes these to ModuleDelegater together with the shared
 * instance.
 */
package com.solbeto.router.module;

import android.content.Context;

import com.syvero.toon.view.bean.DialogWheelDateBean;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.bean.TOperateDialogBean;
import com.syvero.toon.view.provider.TViewProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

public final class Mirror_toon_tviewprovider implements IMirror {
	private final Object original;
	// Route path + "_METHOD"/"_AGRS"/"_TYPES" -> reflected method, argument names, argument types
	private final HashMap mapping;

	public Mirror_toon_tviewprovider() throws Exception {
		this.original = TViewProvider.class.newInstance();
		this.mapping = new HashMap();
		// The VPromise parameter always comes last and is named "promise" in the _AGRS string. The
		// order of names must match the parameter order given to getMethod.
		this.mapping.put("/commondialogs_METHOD", this.original.getClass().getMethod("commonDialogs", new Class[]{Context.class, TCommonDialogBean.class, VPromise.class}));
		this.mapping.put("/commondialogs_AGRS", "context,commonBean,promise");
		this.mapping.put("/commondialogs_TYPES", "android.content.Context,com.syvero.toon.view.bean.TCommonDialogBean,com.solbeto.router.VPromise");
		this.mapping.put("/operatedialogs_METHOD", this.original.getClass().getMethod("operateDialogs", new Class[]{Context.class, TOperateDialogBean.class, VPromise.class}));
		this.mapping.put("/operatedialogs_AGRS", "context,operateBean,promise");
		this.mapping.put("/operatedialogs_TYPES", "android.content.Context,com.syvero.toon.view.bean.TOperateDialogBean,com.solbeto.router.VPromise");
		this.mapping.put("/dialogwheeldate_METHOD", this.original.getClass().getMethod("dialogWheelDate", new Class[]{Context.class, DialogWheelDateBean.class, VPromise.class}));
		this.mapping.put("/dialogwheeldate_AGRS", "context,wheelDateBean,promise");
		this.mapping.put("/dialogwheeldate_TYPES", "android.content.Context,com.syvero.toon.view.bean.DialogWheelDateBean,com.solbeto.router.VPromise");
	}

	/**
	 * The route string is forwarded as given, so it must match a key prefix above, such as
	 * "/commondialogs".
	 */
	public final void invoke(String method, ParamsWrapper wrapper) throws Exception {
		ModuleDelegater.invoke(method, wrapper, this.original, this.mapping);
	}
}
