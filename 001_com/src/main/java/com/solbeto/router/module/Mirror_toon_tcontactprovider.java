/*
 * Routes 13 paths to one TContactProvider instance. For each path it registers the reflected
 * public Method and comma-separated parameter names and type names under keys built from the path.
 * The instance and the table are created once per mirror and reused by every invoke, which
 * forwards the path and params to ModuleDelegater. The two routes with no parameters are
 * registered with empty strings.
 */
package com.solbeto.router.module;

import android.content.Context;

import com.syvero.tcontact.provider.TContactProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;

import java.util.ArrayList;
import java.util.HashMap;

public final class Mirror_toon_tcontactprovider implements IMirror {

    private final Object original = TContactProvider.class.newInstance();
    private final HashMap mapping = new HashMap();

    public Mirror_toon_tcontactprovider() throws Exception {
        // The first parameter is declared as Context even though its listed name is activity, so
        // getMethod matches only a provider method that takes Context. An Activity argument still
        // fits that type.
        mapping.put("/opensourceactivity_METHOD", original.getClass().getMethod("openSourceActivity", new Class[]{Context.class, String.class, String.class}));
        mapping.put("/opensourceactivity_AGRS", "activity,argId,showTitle");
        mapping.put("/opensourceactivity_TYPES", "android.content.Context,java.lang.String,java.lang.String");
        // ArrayList.class is the erased list type, while the types text records the String element
        // type inside angle brackets. checkList and selectedList are the fifth and sixth names,
        // matching their positions in the Class array.
        mapping.put("/selectsourceactivity_METHOD", original.getClass().getMethod("selectSourceActivity", new Class[]{Context.class, String.class, String.class, int.class, ArrayList.class, ArrayList.class, VPromise.class}));
        mapping.put("/selectsourceactivity_AGRS", "activity,argId,showTitle,selectType,checkList,selectedList,promise");
        mapping.put("/selectsourceactivity_TYPES", "android.content.Context,java.lang.String,java.lang.String,int,java.util.ArrayList<java.lang.String>,java.util.ArrayList<java.lang.String>,com.solbeto.router.VPromise");
        mapping.put("/selectsourceparams_METHOD", original.getClass().getMethod("selectSourceParams", new Class[]{VPromise.class}));
        mapping.put("/selectsourceparams_AGRS", "promise");
        mapping.put("/selectsourceparams_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getsourceparams_METHOD", original.getClass().getMethod("getSourceParams", new Class[]{VPromise.class}));
        mapping.put("/getsourceparams_AGRS", "promise");
        mapping.put("/getsourceparams_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getmobilecontactparams_METHOD", original.getClass().getMethod("getMobileContactParams", new Class[]{VPromise.class}));
        mapping.put("/getmobilecontactparams_AGRS", "promise");
        mapping.put("/getmobilecontactparams_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getmobilecontacts_METHOD", original.getClass().getMethod("getMobileContacts", new Class[]{Context.class, VPromise.class}));
        mapping.put("/getmobilecontacts_AGRS", "activity,promise");
        mapping.put("/getmobilecontacts_TYPES", "android.content.Context,com.solbeto.router.VPromise");
        mapping.put("/bindtemailmobile_METHOD", original.getClass().getMethod("bindTemailMobile", new Class[]{String.class, String.class, VPromise.class}));
        mapping.put("/bindtemailmobile_AGRS", "mobile,temail,promise");
        mapping.put("/bindtemailmobile_TYPES", "java.lang.String,java.lang.String,com.solbeto.router.VPromise");
        // boolean.class selects a primitive boolean parameter. The name searchStatus sits second,
        // between temail and promise, in both the names text and the Class array.
        mapping.put("/settemailfindable_METHOD", original.getClass().getMethod("setTemailFindable", new Class[]{String.class, boolean.class, VPromise.class}));
        mapping.put("/settemailfindable_AGRS", "temail,searchStatus,promise");
        mapping.put("/settemailfindable_TYPES", "java.lang.String,boolean,com.solbeto.router.VPromise");
        mapping.put("/gettemailfindable_METHOD", original.getClass().getMethod("getTemailFindable", new Class[]{String.class, VPromise.class}));
        mapping.put("/gettemailfindable_AGRS", "temail,promise");
        mapping.put("/gettemailfindable_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        // An empty Class array resolves the public no-argument isImported. Its names and types are
        // stored as empty strings rather than left out, so the route still has all three keys.
        mapping.put("/isimported_METHOD", original.getClass().getMethod("isImported", new Class[]{}));
        mapping.put("/isimported_AGRS", "");
        mapping.put("/isimported_TYPES", "");
        mapping.put("/getnewfriend_METHOD", original.getClass().getMethod("getNewFriend", new Class[]{}));
        mapping.put("/getnewfriend_AGRS", "");
        mapping.put("/getnewfriend_TYPES", "");
        mapping.put("/getnewfriendnum_METHOD", original.getClass().getMethod("getNewFriendNum", new Class[]{VPromise.class}));
        mapping.put("/getnewfriendnum_AGRS", "promise");
        mapping.put("/getnewfriendnum_TYPES", "com.solbeto.router.VPromise");
        // As with the other routes, if openNewFriendsActivity(Context) is missing or not public,
        // getMethod throws and the whole mirror fails to build.
        mapping.put("/opennewfriendsactivity_METHOD", original.getClass().getMethod("openNewFriendsActivity", new Class[]{Context.class}));
        mapping.put("/opennewfriendsactivity_AGRS", "context");
        mapping.put("/opennewfriendsactivity_TYPES", "android.content.Context");
    }

    public final void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
