package com.calsatec.sdk.http;

import android.text.TextUtils;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.Feed;
import com.calsatec.sdk.message.TmailAddress;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.message.TmailRelation;
import com.calsatec.sdk.message.UserTamil;
import com.calsatec.sdk.services.CdtpStore;
import com.calsatec.sdk.services.NativeApiServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the business HTTP API of the messaging service (account opening, temail details,
 * contact info and remarks, the address book, menu configuration, group chat records, app
 * numbers), answered on this machine from the messaging server's store (CdtpStore, NativeApiServices).
 * Every answer has the service's shape {"meta":{"code":0,"message":"success"},"data":...} and
 * comes through the callback before the call returns; failures come as onCallFailed(code, msg).
 */
public class TNService {

    private TNService() {
    }

    // ---- accounts ----

    /**
     * Opens an organisation (tcid) account on the business side: the temail must be an active
     * account of the messaging server. data: {tmail, tuid}.
     */
    public static void initTcmail(UserTamil user, String tuid, String keyPath, BizCallback callback) {
        open(user, tuid, callback);
    }

    /**
     * Opens a personal account: a temail waiting for activation is activated with the user's
     * activation code first. The account keeps its tuid, or gets a new one. data: {tmail, tuid}.
     */
    public static void initUcmail(String tcidPrivateKey, UserTamil user, BizCallback callback) {
        if (user != null && NativeApiServices.ContactServer.checkActivationStatus(user.getTmail()) == 0) {
            CdtpError error = NativeApiServices.ContactServer.activateTemail(user.getTmail(), user.getActivatecode());
            if (error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
                callback.onCallFailed(error.getErrorCode(), error.getDescription());
                return;
            }
        }
        open(user, null, callback);
    }

    private static void open(UserTamil user, String tuid, BizCallback callback) {
        if (user == null || TextUtils.isEmpty(user.getTmail())) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "tmail is empty");
            return;
        }
        if (!NativeApiServices.ContactServer.isActivatedTmail(user.getTmail())) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no active account " + user.getTmail());
            return;
        }
        TmailDetail detail = detail(user.getTmail());
        String old = CdtpStore.doc("tuid", "", user.getTmail(), String.class);
        String id = !TextUtils.isEmpty(tuid) ? tuid : old != null ? old : UUID.randomUUID().toString().replace("-", "");
        CdtpStore.putDoc("tuid", "", user.getTmail(), id);
        if (!TextUtils.isEmpty(user.getNickname())) {
            detail.setNickname(user.getNickname());
        }
        detail.setTmailtype(user.getTmailtype());
        CdtpStore.putDoc("tmail_detail", "", user.getTmail(), detail);
        JsonObject data = new JsonObject();
        data.addProperty("tmail", user.getTmail());
        data.addProperty("tuid", id);
        success(callback, data);
    }

    /**
     * The temail's details: what was set through updateTmailDetail/initUcmail, completed from its
     * default card (name, avatar, card id).
     */
    public static void queryTmailDetail(String tmail, BizCallback callback) {
        if (NativeApiServices.ContactServer.jGetTmailDetail(tmail) == null) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + tmail);
            return;
        }
        success(callback, detail(tmail));
    }

    /**
     * Changes the temail's details; keys nickname, nicknamespell, avatar, infourl, tmailtype.
     */
    public static void updateTmailDetail(String tmail, Map<String, String> params, BizCallback callback) {
        if (NativeApiServices.ContactServer.jGetTmailDetail(tmail) == null) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + tmail);
            return;
        }
        TmailDetail detail = detail(tmail);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                String v = e.getValue();
                switch (e.getKey()) {
                    case "nickname":
                        detail.setNickname(v);
                        break;
                    case "nicknamespell":
                        detail.setNicknamespell(v);
                        break;
                    case "avatar":
                        detail.setAvatar(v);
                        break;
                    case "infourl":
                        detail.setInfourl(v);
                        break;
                    case "tmailtype":
                        detail.setTmailtype(Integer.parseInt(v));
                        break;
                    default:
                        callback.onCallFailed(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "unknown field " + e.getKey());
                        return;
                }
            }
        }
        CdtpStore.putDoc("tmail_detail", "", tmail, detail);
        success(callback, detail(tmail));
    }

    private static TmailDetail detail(String tmail) {
        TmailDetail detail = CdtpStore.doc("tmail_detail", "", tmail, TmailDetail.class);
        if (detail == null) {
            detail = new TmailDetail();
            detail.setTmail(tmail);
        }
        CdtpCard card = NativeApiServices.ContactServer.jGetDefultCard(tmail);
        if (card != null) {
            if (TextUtils.isEmpty(detail.getNickname())) {
                detail.setNickname(card.getName());
                detail.setNicknamespell(card.getNamePinyin());
            }
            if (TextUtils.isEmpty(detail.getAvatar())) {
                detail.setAvatar(card.getAvatar());
            }
            detail.setCardId(card.getCardId());
        }
        return detail;
    }

    // ---- contact info, remarks, address book ----

    /**
     * What active keeps about passive: {activeTmail, passiveTmail, remark, phones, emails, star}.
     */
    public static void getTmailContactInfo(String activeTmail, String passiveTmail, BizCallback callback) {
        success(callback, contactInfo(activeTmail, passiveTmail));
    }

    public static void updateTmailContactInfo(String activeTmail, String passiveTmail, String remark, String phones,
                                              String emails, String star, BizCallback callback) {
        JsonObject info = contactInfo(activeTmail, passiveTmail);
        info.addProperty("remark", remark);
        info.addProperty("phones", phones);
        info.addProperty("emails", emails);
        info.addProperty("star", star);
        CdtpStore.putDoc("contact_info", activeTmail, passiveTmail, info);
        success(callback, info);
    }

    public static void updateRemark(String myTmail, String otherTmail, String remark, BizCallback callback) {
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(otherTmail)) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "tmail is empty");
            return;
        }
        JsonObject info = contactInfo(myTmail, otherTmail);
        info.addProperty("remark", remark);
        CdtpStore.putDoc("contact_info", myTmail, otherTmail, info);
        success(callback, info);
    }

    private static JsonObject contactInfo(String activeTmail, String passiveTmail) {
        JsonObject info = CdtpStore.doc("contact_info", activeTmail, passiveTmail, JsonObject.class);
        if (info == null) {
            info = new JsonObject();
            info.addProperty("activeTmail", activeTmail);
            info.addProperty("passiveTmail", passiveTmail);
        }
        return info;
    }

    /**
     * The address book of a user: the relations of every temail opened under tuid (or of tuid
     * itself when it is a temail). data: {"list":[{activeTmail, passiveTmail, friend}]}.
     */
    public static void queryAddressByTmail(String tuid, BizCallback callback) {
        List<String> owners = new ArrayList<>();
        owners.add(tuid);
        for (String tmail : CdtpStore.docKeys("tuid", "", tuid)) {
            owners.add(tmail);
        }
        success(callback, relations(owners));
    }

    private static JsonObject relations(List<String> owners) {
        JsonArray list = new JsonArray();
        for (String owner : owners) {
            for (TmailRelation r : CdtpStore.docs("address", owner, TmailRelation.class)) {
                list.add(CdtpStore.GSON.toJsonTree(r));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * myTmail adds friendTmail (an account of this server) to its address book.
     */
    public static void addAddress(String myTmail, long myCardId, String friendTmail, long friendCardId, BizCallback callback) {
        if (NativeApiServices.ContactServer.jGetTmailDetail(friendTmail) == null) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + friendTmail);
            return;
        }
        TmailRelation relation = new TmailRelation();
        relation.setActiveTmail(myTmail);
        relation.setPassiveTmail(friendTmail);
        relation.setFriend(true);
        CdtpStore.putDoc("address", myTmail, friendTmail, relation);
        success(callback, relation);
    }

    public static void deleteTmailAddress(String activeTmail, String passiveTmail, BizCallback callback) {
        if (!CdtpStore.deleteDoc("address", activeTmail, passiveTmail)) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_NOT_FOUND, passiveTmail + " is not in the address book");
            return;
        }
        success(callback, new JsonObject());
    }

    /**
     * Refreshes the relations of the address's temail; data: its relation list.
     */
    public static void updateAddressRelation(TmailAddress address, BizCallback callback) {
        List<String> owners = new ArrayList<>();
        owners.add(address.getTmail());
        success(callback, relations(owners));
    }

    /**
     * The first-level menu configuration kept by the service (an empty list when none is set).
     */
    public static void queryFirstMenuConfig(String a, String b, BizCallback callback) {
        success(callback, menu("first"));
    }

    public static void queryComplexMenuConfig(String a, String b, BizCallback callback) {
        success(callback, menu("complex"));
    }

    private static JsonElement menu(String level) {
        JsonArray list = CdtpStore.doc("menu_config", "", level, JsonArray.class);
        JsonObject data = new JsonObject();
        data.add("list", list == null ? new JsonArray() : list);
        return data;
    }

    // ---- group chats ----

    /**
     * The groups' records. data: {"groupChatList":[...]}; unknown groups are left out.
     */
    public static void obtainGroupChatInfo(List<String> groupTmails, BizCallback callback) {
        List<TNPGroupChat> list = new ArrayList<>();
        if (groupTmails != null) {
            for (String g : groupTmails) {
                TNPGroupChat group = NativeApiServices.GroupServer.getGroupInfoFromServer(null, g);
                if (group != null) {
                    list.add(group);
                }
            }
        }
        success(callback, groupList(list));
    }

    /**
     * The groups tmail has joined. data: {"groupChatList":[...]}.
     */
    public static void obtainAllGroupChat(String tmail, BizCallback callback) {
        success(callback, groupList(NativeApiServices.GroupServer.getMyAllGroupListFromLocal(tmail)));
    }

    private static JsonObject groupList(List<TNPGroupChat> list) {
        JsonObject data = new JsonObject();
        data.add("groupChatList", CdtpStore.GSON.toJsonTree(list));
        return data;
    }

    public static void updateGroupChat(String groupTmail, String groupChatName, String memberTmail, String memberTitle,
                                       BizCallback callback) {
        finish(NativeApiServices.GroupServer.updateGroupChat(groupTmail, groupChatName, memberTmail, memberTitle), callback);
    }

    public static void groupChatTransferOwner(String groupTmail, String memberTmail, String title, Feed memberFeed,
                                              BizCallback callback) {
        finish(NativeApiServices.GroupServer.transferOwner(groupTmail, memberTmail), callback);
    }

    // ---- app numbers ----

    /**
     * The app numbers the service knows (kind "app_no"), those of type whose name contains name,
     * page by page (pageNum from 1). data: {"list":[...], "total":n}.
     */
    public static void queryAppNo(int type, String name, int pageNum, int pageSize, BizCallback callback) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject app : CdtpStore.docs("app_no", "", JsonObject.class)) {
            boolean typeOk = type <= 0 || (app.has("type") && app.get("type").getAsInt() == type);
            boolean nameOk = TextUtils.isEmpty(name) || (app.has("name") && app.get("name").getAsString().contains(name));
            if (typeOk && nameOk) {
                all.add(app);
            }
        }
        JsonArray page = new JsonArray();
        int from = Math.max(0, (pageNum - 1) * pageSize);
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", page);
        data.addProperty("total", all.size());
        success(callback, data);
    }

    /**
     * Subscribes to or unsubscribes from a known app number. data: {"list":[the app number]}.
     */
    public static void subscribeAppNo(boolean isSubscribe, int appNoId, String appNoTmail, BizCallback callback) {
        JsonObject app = CdtpStore.doc("app_no", "", String.valueOf(appNoId), JsonObject.class);
        if (app == null) {
            callback.onCallFailed(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no app number " + appNoId);
            return;
        }
        app.addProperty("subscribed", isSubscribe);
        CdtpStore.putDoc("app_no", "", String.valueOf(appNoId), app);
        JsonArray list = new JsonArray();
        list.add(app);
        JsonObject data = new JsonObject();
        data.add("list", list);
        success(callback, data);
    }

    // ---- envelope ----

    private static void finish(CdtpError error, BizCallback callback) {
        if (error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
            success(callback, new JsonObject());
        } else {
            callback.onCallFailed(error.getErrorCode(), error.getDescription());
        }
    }

    private static void success(BizCallback callback, Object data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 0);
        meta.addProperty("message", "success");
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("data", data instanceof JsonElement ? (JsonElement) data : CdtpStore.GSON.toJsonTree(data));
        if (callback != null) {
            callback.onCallSuccess(body.toString());
        }
    }
}
