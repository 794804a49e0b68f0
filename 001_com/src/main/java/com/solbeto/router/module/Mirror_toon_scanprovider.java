/*
 * Exposes a ScanProvider's public methods as route paths such as "/openscan" by building a table
 * that maps each path to the reflected Method and to text lists of its parameter names and types.
 * The ScanProvider instance is created once per mirror, when the field initializers run. The
 * constructor then resolves each method on that instance's class. invoke hands the path, the
 * params, the instance and the table to ModuleDelegater, and the table is filled only in the
 * constructor.
 */
package com.solbeto.router.module;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syvero.toon.scan.provider.ScanProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

public final class Mirror_toon_scanprovider implements IMirror {

    /**
     * Class.newInstance calls the public no-argument constructor and rethrows anything it throws,
     * so a failing provider constructor also stops this mirror from being built.
     */
    private final Object original = ScanProvider.class.newInstance();
    private final HashMap mapping = new HashMap();

    public Mirror_toon_scanprovider() throws Exception {
        // Each route uses three keys that share the path prefix. _METHOD holds the Method, and
        // _AGRS and _TYPES hold the comma-separated parameter names and type names, both in the
        // same order as the Class array. getMethod throws NoSuchMethodException if no public
        // method matches exactly.
        mapping.put("/openscan_METHOD", original.getClass().getMethod("openScan", new Class[]{Activity.class, String.class, String.class, int.class, int.class}));
        mapping.put("/openscan_AGRS", "activity,backTitle,message,handleResult,requestCode");
        mapping.put("/openscan_TYPES", "android.app.Activity,java.lang.String,java.lang.String,int,int");
        mapping.put("/decodebitmap_METHOD", original.getClass().getMethod("decodeBitmap", new Class[]{Bitmap.class}));
        mapping.put("/decodebitmap_AGRS", "bitmap");
        mapping.put("/decodebitmap_TYPES", "android.graphics.Bitmap");
        mapping.put("/generateqrcodedrawable_METHOD", original.getClass().getMethod("generateQRCodeDrawable", new Class[]{String.class}));
        mapping.put("/generateqrcodedrawable_AGRS", "url");
        mapping.put("/generateqrcodedrawable_TYPES", "java.lang.String");
        mapping.put("/generateqrcodedrawablewithmargin_METHOD", original.getClass().getMethod("generateQRCodeDrawableWithMargin", new Class[]{String.class, int.class, Bitmap.class}));
        mapping.put("/generateqrcodedrawablewithmargin_AGRS", "url,margin,logo");
        mapping.put("/generateqrcodedrawablewithmargin_TYPES", "java.lang.String,int,android.graphics.Bitmap");
        mapping.put("/generateqrcodedrawablewithlogo_METHOD", original.getClass().getMethod("generateQRCodeDrawableWithLogo", new Class[]{String.class, int.class, int.class, int.class, Bitmap.class}));
        mapping.put("/generateqrcodedrawablewithlogo_AGRS", "url,margin,width,height,logo");
        mapping.put("/generateqrcodedrawablewithlogo_TYPES", "java.lang.String,int,int,int,android.graphics.Bitmap");
        mapping.put("/dealdecodeurl_METHOD", original.getClass().getMethod("dealDecodeUrl", new Class[]{Activity.class, String.class, String.class, boolean.class}));
        mapping.put("/dealdecodeurl_AGRS", "activity,scanMessage,message,notClose");
        mapping.put("/dealdecodeurl_TYPES", "android.app.Activity,java.lang.String,java.lang.String,boolean");
        mapping.put("/appqrcodeshowcontent_METHOD", original.getClass().getMethod("appQRCodeShowContent", new Class[]{String.class, String.class, String.class, int.class}));
        mapping.put("/appqrcodeshowcontent_AGRS", "downUrl,appQRCodeUrl,appName,appLogoResId");
        mapping.put("/appqrcodeshowcontent_TYPES", "java.lang.String,java.lang.String,java.lang.String,int");
    }

    public final void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
