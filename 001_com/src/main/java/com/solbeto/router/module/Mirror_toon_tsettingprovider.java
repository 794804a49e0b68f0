/*
 * Makes nine TSettingProvider methods callable by route path strings. Each of these methods takes
 * a single Activity. The constructor creates one provider instance and records three table entries
 * per route, and invoke passes the route, the caller's parameters, the instance and the table to
 * ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.tsetting.provider.TSettingProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

public final class Mirror_toon_tsettingprovider implements IMirror {
	private final Object original;
	// Route path + "_METHOD"/"_AGRS"/"_TYPES" -> reflected method, argument names, argument types
	private final HashMap mapping;

	public Mirror_toon_tsettingprovider() throws Exception {
		// Class.newInstance needs an accessible no-arg constructor and rethrows anything that
		// constructor throws, so the mirror cannot be built without one.
		this.original = TSettingProvider.class.newInstance();
		this.mapping = new HashMap();
		// Each route adds three keys: _METHOD holds the Method, _AGRS the parameter name
		// "activity", and _TYPES its class name. Adding a route means adding all three.
		this.mapping.put("/openabouttemail_METHOD", this.original.getClass().getMethod("openAboutTemail", new Class[]{Activity.class}));
		this.mapping.put("/openabouttemail_AGRS", "activity");
		this.mapping.put("/openabouttemail_TYPES", "android.app.Activity");
		this.mapping.put("/opensetfontsize_METHOD", this.original.getClass().getMethod("openFontSize", new Class[]{Activity.class}));
		this.mapping.put("/opensetfontsize_AGRS", "activity");
		this.mapping.put("/opensetfontsize_TYPES", "android.app.Activity");
		// Some paths differ from the target name, as with /opensetlanguage and openMutiLang.
		// Callers use the path, so renaming the method changes only the getMethod string.
		this.mapping.put("/opensetlanguage_METHOD", this.original.getClass().getMethod("openMutiLang", new Class[]{Activity.class}));
		this.mapping.put("/opensetlanguage_AGRS", "activity");
		this.mapping.put("/opensetlanguage_TYPES", "android.app.Activity");
		this.mapping.put("/opennewfeatures_METHOD", this.original.getClass().getMethod("openNewFeature", new Class[]{Activity.class}));
		this.mapping.put("/opennewfeatures_AGRS", "activity");
		this.mapping.put("/opennewfeatures_TYPES", "android.app.Activity");
		this.mapping.put("/opentemailuseragreement_METHOD", this.original.getClass().getMethod("openTemailProtocol", new Class[]{Activity.class}));
		this.mapping.put("/opentemailuseragreement_AGRS", "activity");
		this.mapping.put("/opentemailuseragreement_TYPES", "android.app.Activity");
		this.mapping.put("/openprivacyagreement_METHOD", this.original.getClass().getMethod("openPrivacyAgreement", new Class[]{Activity.class}));
		this.mapping.put("/openprivacyagreement_AGRS", "activity");
		this.mapping.put("/openprivacyagreement_TYPES", "android.app.Activity");
		this.mapping.put("/opengroupagreement_METHOD", this.original.getClass().getMethod("openGroupAgreement", new Class[]{Activity.class}));
		this.mapping.put("/opengroupagreement_AGRS", "activity");
		this.mapping.put("/opengroupagreement_TYPES", "android.app.Activity");
		this.mapping.put("/opentcloudsaveprotocol_METHOD", this.original.getClass().getMethod("openTcloudSaveProtocol", new Class[]{Activity.class}));
		this.mapping.put("/opentcloudsaveprotocol_AGRS", "activity");
		this.mapping.put("/opentcloudsaveprotocol_TYPES", "android.app.Activity");
		this.mapping.put("/opentclouduseprotocol_METHOD", this.original.getClass().getMethod("openTcloudUseProtocol", new Class[]{Activity.class}));
		this.mapping.put("/opentclouduseprotocol_AGRS", "activity");
		this.mapping.put("/opentclouduseprotocol_TYPES", "android.app.Activity");
	}

	/**
	 * All routes share the one provider instance created in the constructor.
	 */
	public final void invoke(String method, ParamsWrapper wrapper) throws Exception {
		ModuleDelegater.invoke(method, wrapper, this.original, this.mapping);
	}
}
