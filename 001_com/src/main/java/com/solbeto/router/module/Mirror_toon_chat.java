/*
 * Exposes twenty-six TemailProvider methods by route path. These cover the mail lists, certificate
 * import and creation, sessions, contacts, domain lists and a group of tsb and TSBCommon calls. In
 * the constructor, each route gets a reflective Method under "_METHOD", its parameter names under
 * "_AGRS" and its parameter type names under "_TYPES". invoke adds nothing of its own: it passes
 * the route, the ParamsWrapper, the single provider instance and the map to
 * ModuleDelegater.invoke. Most routes end with a VPromise parameter. importcertsuccess,
 * makecertsuccess, opensession and oncardmodify do not.
 */
package com.solbeto.router.module;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;
import com.calsatec.module.TemailProvider;

import java.util.HashMap;

public final class Mirror_toon_chat implements IMirror {

    /**
     * Typed as Object because it is only used reflectively, as the receiver that the mapped Method
     * objects are called on.
     */
    private final Object original;
    /**
     * Raw HashMap that holds both Method and String values. Anything reading it must cast by key
     * suffix.
     */
    private final HashMap mapping;

    public Mirror_toon_chat() throws Exception {
        // One provider instance is made per mirror and shared by all of its routes.
        original = TemailProvider.class.newInstance();
        mapping = new HashMap();
        // getMethod finds only public methods, inherited ones included, and needs an exact match
        // on parameter classes.
        mapping.put("/gettemaillist_METHOD", original.getClass().getMethod("getTemailList", com.solbeto.router.VPromise.class));
        mapping.put("/gettemaillist_AGRS", "promise");
        mapping.put("/gettemaillist_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/importcertificate_METHOD", original.getClass().getMethod("importCertificate", java.lang.String.class, java.lang.String.class, java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/importcertificate_AGRS", "temail,password,path,promise");
        mapping.put("/importcertificate_TYPES", "java.lang.String,java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/importcertsuccess_METHOD", original.getClass().getMethod("importCertSuccess", android.app.Application.class, java.util.List.class));
        mapping.put("/importcertsuccess_AGRS", "application,temailList");
        // The type string keeps the generic argument, but the lookup above uses raw List.class
        // because generics are erased at runtime.
        mapping.put("/importcertsuccess_TYPES", "android.app.Application,java.util.List<java.lang.String>");
        mapping.put("/makecertificate_METHOD", original.getClass().getMethod("makeCertificate", java.lang.String.class, java.lang.String.class, java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/makecertificate_AGRS", "temail,password,tips,promise");
        mapping.put("/makecertificate_TYPES", "java.lang.String,java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        // The route "/makecertsuccess" resolves to a method spelled makeCerSuccess. Changing
        // either spelling changes which name callers or the lookup must use.
        mapping.put("/makecertsuccess_METHOD", original.getClass().getMethod("makeCerSuccess", java.util.List.class));
        mapping.put("/makecertsuccess_AGRS", "temailList");
        mapping.put("/makecertsuccess_TYPES", "java.util.List<java.lang.String>");
        // int.class matches only a primitive int parameter. A method declared with Integer would
        // not be found, and construction would fail.
        mapping.put("/opensession_METHOD", original.getClass().getMethod("openSession", android.app.Activity.class, int.class, java.lang.String.class));
        mapping.put("/opensession_AGRS", "activity,sessionType,tmail");
        // The primitive type is written as "int", matching the int.class used in the lookup.
        mapping.put("/opensession_TYPES", "android.app.Activity,int,java.lang.String");
        mapping.put("/tsblogin_METHOD", original.getClass().getMethod("tsbLogin", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/tsblogin_AGRS", "password,promise");
        mapping.put("/tsblogin_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        // The order of names in "_AGRS" follows the Java signature: oldPwd, then newPwd, then the
        // promise.
        mapping.put("/tsbreset_METHOD", original.getClass().getMethod("tsbReset", java.lang.String.class, java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/tsbreset_AGRS", "oldPwd,newPwd,promise");
        mapping.put("/tsbreset_TYPES", "java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/tsbpwdconfirm_METHOD", original.getClass().getMethod("tsbPwdConfirm", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/tsbpwdconfirm_AGRS", "password,promise");
        mapping.put("/tsbpwdconfirm_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/getmytemaillist_METHOD", original.getClass().getMethod("getMyTemailList", com.solbeto.router.VPromise.class));
        mapping.put("/getmytemaillist_AGRS", "promise");
        mapping.put("/getmytemaillist_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getdomainlist_METHOD", original.getClass().getMethod("getDomainList", com.solbeto.router.VPromise.class));
        mapping.put("/getdomainlist_AGRS", "promise");
        mapping.put("/getdomainlist_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getorgdomainlist_METHOD", original.getClass().getMethod("getOrgDomainList", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/getorgdomainlist_AGRS", "temail,promise");
        mapping.put("/getorgdomainlist_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/synccontactlist_METHOD", original.getClass().getMethod("syncContactList", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/synccontactlist_AGRS", "temail,promise");
        mapping.put("/synccontactlist_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/syncsourcecontactlist_METHOD", original.getClass().getMethod("syncSourceContactList", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/syncsourcecontactlist_AGRS", "temail,promise");
        mapping.put("/syncsourcecontactlist_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        // Here the argument order is mytemail, temail. The chat-contact mirror has a "/getcontact"
        // route with the order reversed, but each mirror has its own map, so the keys do not
        // collide.
        mapping.put("/getcontact_METHOD", original.getClass().getMethod("getContact", java.lang.String.class, java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/getcontact_AGRS", "mytemail,temail,promise");
        mapping.put("/getcontact_TYPES", "java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/getsourcecontactlist_METHOD", original.getClass().getMethod("getSourceContactList", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/getsourcecontactlist_AGRS", "temail,promise");
        mapping.put("/getsourcecontactlist_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/searchsourcecontact_METHOD", original.getClass().getMethod("searchSourceContact", java.lang.String.class, java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/searchsourcecontact_AGRS", "temail,search,promise");
        mapping.put("/searchsourcecontact_TYPES", "java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/loginorregister_METHOD", original.getClass().getMethod("loginOrRegister", android.app.Activity.class, com.solbeto.router.VPromise.class));
        mapping.put("/loginorregister_AGRS", "activity,promise");
        mapping.put("/loginorregister_TYPES", "android.app.Activity,com.solbeto.router.VPromise");
        mapping.put("/sendcdtprequest_METHOD", original.getClass().getMethod("sendCdtpRequest", java.lang.String.class, java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/sendcdtprequest_AGRS", "header,data,promise");
        mapping.put("/sendcdtprequest_TYPES", "java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/gettsbcommonuid_METHOD", original.getClass().getMethod("getTSBCommonUid", com.solbeto.router.VPromise.class));
        mapping.put("/gettsbcommonuid_AGRS", "promise");
        mapping.put("/gettsbcommonuid_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/generatetsbcommon_METHOD", original.getClass().getMethod("generateTSBCommon", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/generatetsbcommon_AGRS", "uid,promise");
        mapping.put("/generatetsbcommon_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/gettsbcommonkey_METHOD", original.getClass().getMethod("getTSBCommonKey", java.lang.String.class, java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/gettsbcommonkey_AGRS", "uid,desp,promise");
        mapping.put("/gettsbcommonkey_TYPES", "java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/destroytsbcommon_METHOD", original.getClass().getMethod("destroyTSBCommon", com.solbeto.router.VPromise.class));
        mapping.put("/destroytsbcommon_AGRS", "promise");
        mapping.put("/destroytsbcommon_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/backtsbcommon_METHOD", original.getClass().getMethod("backTSBCommon", com.solbeto.router.VPromise.class));
        mapping.put("/backtsbcommon_AGRS", "promise");
        mapping.put("/backtsbcommon_TYPES", "com.solbeto.router.VPromise");
        // The route and the method both keep the spelling "restor". The route key is the only name
        // callers see.
        mapping.put("/restortsbcommon_METHOD", original.getClass().getMethod("restorTSBCommon", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/restortsbcommon_AGRS", "path,promise");
        mapping.put("/restortsbcommon_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        // ArrayList.class is required exactly. A method declared to take List would not match this
        // lookup.
        mapping.put("/tsbgetbackfileinfo_METHOD", original.getClass().getMethod("tsbGetBackFileInfo", java.util.ArrayList.class, com.solbeto.router.VPromise.class));
        mapping.put("/tsbgetbackfileinfo_AGRS", "files,promise");
        // As with the other generic types, "<java.lang.String>" appears only in the type string,
        // not in the reflective lookup.
        mapping.put("/tsbgetbackfileinfo_TYPES", "java.util.ArrayList<java.lang.String>,com.solbeto.router.VPromise");
        // oncardmodify takes no promise and no arguments, so both descriptive strings are empty.
        mapping.put("/oncardmodify_METHOD", original.getClass().getMethod("onCardModify"));
        mapping.put("/oncardmodify_AGRS", "");
        mapping.put("/oncardmodify_TYPES", "");
    }

    @Override
    public final void invoke(String methodFlag, ParamsWrapper paramsWrapper) throws Exception {
        // Unknown or mistyped route flags are not checked here. The flag is passed through
        // unchanged.
        ModuleDelegater.invoke(methodFlag, paramsWrapper, original, mapping);
    }
}
