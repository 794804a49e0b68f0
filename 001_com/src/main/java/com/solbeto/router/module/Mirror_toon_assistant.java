/*
 * Maps four routes to methods of one AssistantProvider instance. It uses the same
 * three-keys-per-route HashMap layout as the other mirrors and sends every call through
 * ModuleDelegater.invoke.
 */
package com.solbeto.router.module;

import com.syvero.assistant.presenter.AssistantProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

public final class Mirror_toon_assistant implements IMirror {

    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_assistant() throws Exception {
        original = AssistantProvider.class.newInstance();
        mapping = new HashMap();
        // Here "/resetcount" resolves to readMessage, so callers use the route key and not the
        // Java method name.
        mapping.put("/resetcount_METHOD", original.getClass().getMethod("readMessage"));
        // For these zero-argument methods, the _AGRS and _TYPES values are empty strings.
        mapping.put("/resetcount_AGRS", "");
        mapping.put("/resetcount_TYPES", "");
        mapping.put("/open_METHOD", original.getClass().getMethod("openAssistant", android.content.Context.class));
        mapping.put("/open_AGRS", "context");
        mapping.put("/open_TYPES", "android.content.Context");
        mapping.put("/updateassistant_METHOD", original.getClass().getMethod("updateAssistant"));
        mapping.put("/updateassistant_AGRS", "");
        mapping.put("/updateassistant_TYPES", "");
        mapping.put("/opengroupguide_METHOD", original.getClass().getMethod("openGroupGuide", android.content.Context.class));
        mapping.put("/opengroupguide_AGRS", "context");
        mapping.put("/opengroupguide_TYPES", "android.content.Context");
    }

    @Override
    public final void invoke(String methodFlag, ParamsWrapper paramsWrapper) throws Exception {
        ModuleDelegater.invoke(methodFlag, paramsWrapper, original, mapping);
    }
}
