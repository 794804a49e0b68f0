package com.solbeto.router.module;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

/**
 * STAND-IN: the route module of the sign-in module tcloud of the larger program (not in this
 * repository), in the first commit's Mirror form, with only /getTelephoneNum: it answers the phone
 * number set for this device in the system property start.phone (start option -Dstart.phone=...),
 * null while none is set. Other tcloud paths find no route and reject, as with no module.
 */
public final class Mirror_toon_tcloud implements IMirror {

    public static final String PHONE_PROPERTY = "start.phone";

    private final Object original = this;
    private final HashMap mapping = new HashMap();

    public Mirror_toon_tcloud() throws Exception {
        mapping.put("/gettelephonenum_METHOD", original.getClass().getMethod("getTelephoneNum"));
        mapping.put("/gettelephonenum_AGRS", "");
        mapping.put("/gettelephonenum_TYPES", "");
    }

    public String getTelephoneNum() {
        String phone = System.getProperty(PHONE_PROPERTY, "").trim();
        return phone.isEmpty() ? null : phone;
    }

    @Override
    public void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }
}
