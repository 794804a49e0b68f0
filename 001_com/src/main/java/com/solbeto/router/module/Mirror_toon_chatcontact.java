/*
 * Exposes fifteen ChatContactProvider methods by route path, using the same HashMap layout of
 * Method, parameter names and parameter types as the other mirrors. Six routes take a VPromise as
 * their last argument: the phone-contact import, update, lookup and read routes. The other nine
 * take only plain values or Android objects. The map is built once in the constructor, and each
 * call to invoke forwards to ModuleDelegater.invoke with this mirror's single provider instance.
 */
package com.solbeto.router.module;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;
import com.calsatec.contact.ChatContactProvider;

import java.util.HashMap;

public final class Mirror_toon_chatcontact implements IMirror {

    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_chatcontact() throws Exception {
        // If ChatContactProvider lacks a public no-argument constructor, no route of this mirror
        // can be created.
        original = ChatContactProvider.class.newInstance();
        mapping = new HashMap();
        mapping.put("/importphonecontacts_METHOD", original.getClass().getMethod("importPhoneContacts", java.util.ArrayList.class, com.solbeto.router.VPromise.class));
        mapping.put("/importphonecontacts_AGRS", "contacts,promise");
        // The element type CdtpContact is recorded only in the type string. The lookup matches on
        // raw ArrayList.
        mapping.put("/importphonecontacts_TYPES", "java.util.ArrayList<com.calsatec.sdk.entitys.CdtpContact>,com.solbeto.router.VPromise");
        mapping.put("/updatephonecontacts_METHOD", original.getClass().getMethod("updatePhoneContacts", java.util.ArrayList.class, com.solbeto.router.VPromise.class));
        mapping.put("/updatephonecontacts_AGRS", "contacts,promise");
        mapping.put("/updatephonecontacts_TYPES", "java.util.ArrayList<com.calsatec.sdk.entitys.CdtpContact>,com.solbeto.router.VPromise");
        mapping.put("/getphonecontactsbyphonenumber_METHOD", original.getClass().getMethod("getPhoneContactsByPhoneNumber", java.lang.String.class, com.solbeto.router.VPromise.class));
        mapping.put("/getphonecontactsbyphonenumber_AGRS", "phoneNumber,promise");
        mapping.put("/getphonecontactsbyphonenumber_TYPES", "java.lang.String,com.solbeto.router.VPromise");
        mapping.put("/getallphonecontacts_METHOD", original.getClass().getMethod("getAllPhoneContacts", com.solbeto.router.VPromise.class));
        mapping.put("/getallphonecontacts_AGRS", "promise");
        mapping.put("/getallphonecontacts_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/getunreadphonecontacts_METHOD", original.getClass().getMethod("getUnreadPhoneContacts", com.solbeto.router.VPromise.class));
        mapping.put("/getunreadphonecontacts_AGRS", "promise");
        mapping.put("/getunreadphonecontacts_TYPES", "com.solbeto.router.VPromise");
        mapping.put("/readallphonecontacts_METHOD", original.getClass().getMethod("readAllPhoneContacts", com.solbeto.router.VPromise.class));
        mapping.put("/readallphonecontacts_AGRS", "promise");
        mapping.put("/readallphonecontacts_TYPES", "com.solbeto.router.VPromise");
        // From here on, the routes take no VPromise parameter, so the "_AGRS" string is the place
        // that shows whether a promise slot exists.
        mapping.put("/getdefaultcardid_METHOD", original.getClass().getMethod("getDefaultCardId", java.lang.String.class));
        mapping.put("/getdefaultcardid_AGRS", "temail");
        mapping.put("/getdefaultcardid_TYPES", "java.lang.String");
        mapping.put("/buildvcard_METHOD", original.getClass().getMethod("buildVcard", com.calsatec.sdk.entitys.CdtpVCardInfo.class));
        mapping.put("/buildvcard_AGRS", "vcardInfo");
        mapping.put("/buildvcard_TYPES", "com.calsatec.sdk.entitys.CdtpVCardInfo");
        mapping.put("/parsevcard_METHOD", original.getClass().getMethod("parseVcard", java.lang.String.class));
        mapping.put("/parsevcard_AGRS", "vcf");
        mapping.put("/parsevcard_TYPES", "java.lang.String");
        mapping.put("/isemailaddress_METHOD", original.getClass().getMethod("isEmailAddress", java.lang.String.class));
        mapping.put("/isemailaddress_AGRS", "temail");
        mapping.put("/isemailaddress_TYPES", "java.lang.String");
        // The parameter order is temail, then mytemail. This is the reverse of the chat mirror's
        // "/getcontact", so a caller building parameters by name must use this map's order.
        mapping.put("/getcontact_METHOD", original.getClass().getMethod("getContact", java.lang.String.class, java.lang.String.class));
        mapping.put("/getcontact_AGRS", "temail,mytemail");
        mapping.put("/getcontact_TYPES", "java.lang.String,java.lang.String");
        mapping.put("/getcontactlist_METHOD", original.getClass().getMethod("getContactList", java.lang.String.class));
        mapping.put("/getcontactlist_AGRS", "temail");
        mapping.put("/getcontactlist_TYPES", "java.lang.String");
        mapping.put("/searchcontact_METHOD", original.getClass().getMethod("searchContact", java.lang.String.class, java.lang.String.class));
        mapping.put("/searchcontact_AGRS", "temail,searchTxt");
        mapping.put("/searchcontact_TYPES", "java.lang.String,java.lang.String");
        mapping.put("/searchwebcontact_METHOD", original.getClass().getMethod("searchWebContact", java.lang.String.class, java.lang.String.class));
        mapping.put("/searchwebcontact_AGRS", "temail,searchTxt");
        mapping.put("/searchwebcontact_TYPES", "java.lang.String,java.lang.String");
        mapping.put("/getmygrouplist_METHOD", original.getClass().getMethod("getMyGroupList", java.lang.String.class));
        mapping.put("/getmygrouplist_AGRS", "temail");
        mapping.put("/getmygrouplist_TYPES", "java.lang.String");
        // Five parameters are looked up, ending with a raw Class. The first is typed Context even
        // though its recorded name is "activity".
        mapping.put("/opensinglefragment_METHOD", original.getClass().getMethod("openSingleFragment", android.content.Context.class, java.lang.String.class, java.lang.String.class, android.os.Bundle.class, java.lang.Class.class));
        mapping.put("/opensinglefragment_AGRS", "activity,title,requestAction,bundle,fragmentCls");
        // The bounded wildcard "? extends BaseTitleFragment" exists only in this string.
        // Reflection matches the raw java.lang.Class.
        mapping.put("/opensinglefragment_TYPES", "android.content.Context,java.lang.String,java.lang.String,android.os.Bundle,java.lang.Class<? extends com.calsatec.common.BaseTitleFragment>");
        mapping.put("/registergroupcustomextra_METHOD", original.getClass().getMethod("registerGroupCustomExtra", java.lang.String.class));
        // The parameter name keeps its own casing, "myTmail", unlike the "mytemail" used
        // elsewhere.
        mapping.put("/registergroupcustomextra_AGRS", "myTmail");
        mapping.put("/registergroupcustomextra_TYPES", "java.lang.String");
    }

    @Override
    public final void invoke(String methodFlag, ParamsWrapper paramsWrapper) throws Exception {
        // Each mirror forwards calls the same way. Routes differ only through the map given to
        // ModuleDelegater.
        ModuleDelegater.invoke(methodFlag, paramsWrapper, original, mapping);
    }
}
