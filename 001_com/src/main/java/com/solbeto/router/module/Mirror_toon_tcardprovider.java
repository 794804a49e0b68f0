/*
 * Maps 24 route paths onto public methods of one TCardProvider instance. The constructor fills a
 * raw HashMap with three entries per path: the reflected Method and two comma-separated strings
 * that name and type its parameters. invoke passes the path, the params, the provider instance and
 * this map to ModuleDelegater. Many of the methods take a VPromise parameter. If any getMethod
 * lookup fails, the exception leaves the constructor, so the caller never receives a partly filled
 * mirror.
 */
package com.solbeto.router.module;

import android.app.Activity;
import android.content.Context;

import com.syvero.tcard.bean.SettingImageBean;
import com.syvero.tcard.provider.TCardProvider;
import com.syvero.vcard.bean.EditVcardParams;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;
import java.util.Map;

public final class Mirror_toon_tcardprovider implements IMirror {

    /**
     * Field initializers run before the constructor body, so the provider already exists when the
     * getMethod calls below ask for its class.
     */
    private final Object original = TCardProvider.class.newInstance();
    /**
     * Raw map with mixed values: Method objects sit under _METHOD keys and Strings under _AGRS and
     * _TYPES keys, so anything reading it has to cast according to the key suffix.
     */
    private final HashMap mapping = new HashMap();

    public Mirror_toon_tcardprovider() throws Exception {
        // The route text does not have to match the method name. "/opencreatecard" resolves
        // openCreateCardActivity, so renaming a route changes only the key prefix, while renaming
        // the provider method changes the getMethod string.
        mapping.put("/opencreatecard_METHOD", original.getClass().getMethod("openCreateCardActivity", new Class[]{Activity.class, String.class, int.class}));
        mapping.put("/opencreatecard_AGRS", "activity,mTmail,requestCode");
        mapping.put("/opencreatecard_TYPES", "android.app.Activity,java.lang.String,int");
        mapping.put("/opencreatevcard_METHOD", original.getClass().getMethod("openCreateVCardActivity", new Class[]{Activity.class, String.class, int.class}));
        mapping.put("/opencreatevcard_AGRS", "activity,mTmail,requestCode");
        mapping.put("/opencreatevcard_TYPES", "android.app.Activity,java.lang.String,int");
        mapping.put("/openeditvcard_METHOD", original.getClass().getMethod("openEditVCardActivity", new Class[]{Activity.class, EditVcardParams.class, int.class}));
        mapping.put("/openeditvcard_AGRS", "activity,params,requestCode");
        mapping.put("/openeditvcard_TYPES", "android.app.Activity,com.syvero.vcard.bean.EditVcardParams,int");
        mapping.put("/opensettingimage_METHOD", original.getClass().getMethod("openSettingImage", new Class[]{Activity.class, SettingImageBean.class, int.class}));
        mapping.put("/opensettingimage_AGRS", "activity,bean,requestCode");
        mapping.put("/opensettingimage_TYPES", "android.app.Activity,com.syvero.tcard.bean.SettingImageBean,int");
        // openQRActivity is overloaded. This route picks the seven-parameter version through its
        // exact Class array, and "/openqrtmail" below picks the three-parameter one, so both paths
        // reach the same method name with different signatures.
        mapping.put("/openqractivity_METHOD", original.getClass().getMethod("openQRActivity", new Class[]{Activity.class, String.class, String.class, String.class, String.class, int.class, int.class}));
        mapping.put("/openqractivity_AGRS", "activity,qrTitle,qrIcon,qrMessage,qrShowMessage,type,requstCode");
        mapping.put("/openqractivity_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String,int,int");
        mapping.put("/openqrtmail_METHOD", original.getClass().getMethod("openQRActivity", new Class[]{Activity.class, String.class, int.class}));
        mapping.put("/openqrtmail_AGRS", "activity,qrMessage,type");
        mapping.put("/openqrtmail_TYPES", "android.app.Activity,java.lang.String,int");
        mapping.put("/registerbind_METHOD", original.getClass().getMethod("registerBind", new Class[]{String.class, String.class}));
        mapping.put("/registerbind_AGRS", "userId,userToken");
        mapping.put("/registerbind_TYPES", "java.lang.String,java.lang.String");
        mapping.put("/uploadfile_METHOD", original.getClass().getMethod("uploadFile", new Class[]{String.class, VPromise.class}));
        mapping.put("/uploadfile_AGRS", "path,promise");
        mapping.put("/uploadfile_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        // Primitive parameters are resolved with long.class and int.class, so getMethod matches
        // only a provider method declared with primitive long, not Long. The types text writes
        // them as long and int in the same way.
        mapping.put("/gettcardinfo_METHOD", original.getClass().getMethod("getTCardInfo", new Class[]{long.class, String.class}));
        mapping.put("/gettcardinfo_AGRS", "cardId,userDomain");
        mapping.put("/gettcardinfo_TYPES", "long,java.lang.String");
        mapping.put("/getvcardinfo_METHOD", original.getClass().getMethod("getVCardInfo", new Class[]{Context.class}));
        mapping.put("/getvcardinfo_AGRS", "context");
        mapping.put("/getvcardinfo_TYPES", "android.content.Context");
        mapping.put("/loadallmycard_METHOD", original.getClass().getMethod("loadAllMyCard", new Class[]{VPromise.class}));
        mapping.put("/loadallmycard_AGRS", "promise");
        mapping.put("/loadallmycard_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getcardlistbytmail_METHOD", original.getClass().getMethod("getCardListByTmail", new Class[]{String.class, VPromise.class}));
        mapping.put("/getcardlistbytmail_AGRS", "tmail,promise");
        mapping.put("/getcardlistbytmail_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/loadlistvcardconfig_METHOD", original.getClass().getMethod("loadListVCardConfig", new Class[]{VPromise.class}));
        mapping.put("/loadlistvcardconfig_AGRS", "promise");
        mapping.put("/loadlistvcardconfig_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/addtag_METHOD", original.getClass().getMethod("addTag", new Class[]{long.class}));
        mapping.put("/addtag_AGRS", "cardId");
        mapping.put("/addtag_TYPES", "long");
        mapping.put("/deletetag_METHOD", original.getClass().getMethod("deleteTag", new Class[]{long.class}));
        mapping.put("/deletetag_AGRS", "cardId");
        mapping.put("/deletetag_TYPES", "long");
        mapping.put("/isalreadytag_METHOD", original.getClass().getMethod("isAlreadyTag", new Class[]{long.class}));
        mapping.put("/isalreadytag_AGRS", "cardId");
        mapping.put("/isalreadytag_TYPES", "long");
        mapping.put("/getorgcardoftmail_METHOD", original.getClass().getMethod("getOrgCardOfTmail", new Class[]{String.class, VPromise.class}));
        mapping.put("/getorgcardoftmail_AGRS", "tmail,promise");
        mapping.put("/getorgcardoftmail_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        // The plain route and the "1" route resolve two different provider methods. This one has
        // six parameters, with an extra int before requestCode, and names its String
        // vcardInfoJson, while the other has five and names its String vcardUrl.
        mapping.put("/opencardeditinfoactivity_METHOD", original.getClass().getMethod("openCardEditInfoActivity", new Class[]{Activity.class, long.class, String.class, boolean.class, int.class, int.class}));
        mapping.put("/opencardeditinfoactivity_AGRS", "activity,cardId,vcardInfoJson,isfriend,isRemark,requestCode");
        mapping.put("/opencardeditinfoactivity_TYPES", "android.app.Activity,long,java.lang.String,boolean,int,int");
        mapping.put("/opencardeditinfoactivity1_METHOD", original.getClass().getMethod("openCardEditInfoActivity1", new Class[]{Activity.class, long.class, String.class, boolean.class, int.class}));
        mapping.put("/opencardeditinfoactivity1_AGRS", "activity,cardId,vcardUrl,isfriend,requestCode");
        mapping.put("/opencardeditinfoactivity1_TYPES", "android.app.Activity,long,java.lang.String,boolean,int");
        mapping.put("/getremarkbyid_METHOD", original.getClass().getMethod("getRemarkById", new Class[]{long.class}));
        mapping.put("/getremarkbyid_AGRS", "cardId");
        mapping.put("/getremarkbyid_TYPES", "long");
        mapping.put("/loadaccountcards_METHOD", original.getClass().getMethod("loadAccountCards", new Class[]{VPromise.class}));
        mapping.put("/loadaccountcards_AGRS", "promise");
        mapping.put("/loadaccountcards_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getuuidprikey_METHOD", original.getClass().getMethod("getUuidPrikey", new Class[]{VPromise.class}));
        mapping.put("/getuuidprikey_AGRS", "promise");
        mapping.put("/getuuidprikey_TYPES", "com.solbeto.router.VPromise");
        // The method name starts with an upper-case letter and is looked up exactly as written,
        // because getMethod is case-sensitive. Map.class matches the erased parameter type, while
        // the types text below keeps the generic arguments, whose inner commas sit between angle
        // brackets.
        mapping.put("/builderdatatovcardstr_METHOD", original.getClass().getMethod("BuilderDataToVCardStr", new Class[]{Context.class, Map.class, Map.class, VPromise.class}));
        mapping.put("/builderdatatovcardstr_AGRS", "context,vcardMap,emails,promise");
        mapping.put("/builderdatatovcardstr_TYPES", "android.content.Context,java.util.Map<java.lang.String,java.lang.Object>,java.util.Map<java.lang.String,java.lang.String>,com.solbeto.router.VPromise");
        // Last route. Every route in this table is registered with all three keys, and a new route
        // follows the same pattern with one shared prefix.
        mapping.put("/openqrgroup_METHOD", original.getClass().getMethod("openQRGroup", new Class[]{Activity.class, int.class}));
        mapping.put("/openqrgroup_AGRS", "activity,requestCode");
        mapping.put("/openqrgroup_TYPES", "android.app.Activity,int");
    }

    public final void invoke(String path, ParamsWrapper params) throws Exception {
        // The same provider instance and map are passed on every call, so any state the provider
        // keeps lasts across all routed calls to this mirror.
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
