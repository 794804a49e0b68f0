/*
 * Binds three paths to one TcreaderProvider instance, storing for each the reflected Method and
 * its parameter names and types under path-prefixed keys, then forwards every invoke to
 * ModuleDelegater with that instance and table.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.tcreader.bean.VcardReaderBean;
import com.syvero.tcreader.provider.TcreaderProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

public final class Mirror_toon_tcreaderprovider implements IMirror {

    private final Object original = TcreaderProvider.class.newInstance();
    private final HashMap mapping = new HashMap();

    public Mirror_toon_tcreaderprovider() throws Exception {
        mapping.put("/opentcreaderforscan_METHOD", original.getClass().getMethod("openTcreaderForScan", new Class[]{Activity.class, String.class, long.class, int.class}));
        mapping.put("/opentcreaderforscan_AGRS", "activity,scanResult,cardId,resultCode");
        mapping.put("/opentcreaderforscan_TYPES", "android.app.Activity,java.lang.String,long,int");
        // This method takes eight parameters. Both texts list them in the same order as the Class
        // array, with cardId and sCardId as the two longs, in that order, and the VPromise last.
        mapping.put("/openvcardreader_METHOD", original.getClass().getMethod("openVcardReader", new Class[]{Activity.class, String.class, long.class, long.class, String.class, String.class, int.class, VPromise.class}));
        mapping.put("/openvcardreader_AGRS", "activity,vcardUrl,cardId,sCardId,myTmail,relation,resultCode,promise");
        mapping.put("/openvcardreader_TYPES", "android.app.Activity,java.lang.String,long,long,java.lang.String,java.lang.String,int,com.solbeto.router.VPromise");
        // The VcardReaderBean parameter is listed under the name openReaderParams. The types text
        // gives its fully qualified class name.
        mapping.put("/openvcarddetails_METHOD", original.getClass().getMethod("openVcardDetails", new Class[]{Activity.class, VcardReaderBean.class, VPromise.class}));
        mapping.put("/openvcarddetails_AGRS", "activity,openReaderParams,promise");
        mapping.put("/openvcarddetails_TYPES", "android.app.Activity,com.syvero.tcreader.bean.VcardReaderBean,com.solbeto.router.VPromise");
    }

    public final void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
