/*
 * Wraps the native contact service for the user's own cards, vCards, contacts, phone contacts,
 * domains and groups; most methods forward straight to NativeApiServices and return its result
 * unchanged. The two sync methods run their work through TaskDispatcher: each first makes sure one
 * shared IContactListener is registered with the contact server, then asks the server for the list
 * and reports the error code to the caller. That listener turns incoming contact or card JSON into
 * objects, fills them from the parsed vCard, and returns them as JSON again. Default-card lookup
 * and domain merging are the only other methods with local logic.
 */
package com.calsatec.sdk.chat;

import android.text.TextUtils;

import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tutils.JsonConversionUtil;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.HFunc;
import com.calsatec.chat.utils.PinyinUtils;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.listener.IContactListener;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 通讯录Helper class
 *
 * 可处理个人卡片 {@link CdtpCard} 的创建、编辑
 */

public class ContactManager {

    private static final String TAG = ContactManager.class.getSimpleName();

    /**
     * Created eagerly; with the private constructor, getInstance always hands out this one object,
     * so mContactListener is shared by every caller.
     */
    private static final ContactManager sInstance = new ContactManager();

    /**
     * Null until the first run of syncContactList or syncSourceContactList builds and registers
     * it; later syncs from either method see it non-null and skip registering again.
     */
    private IContactListener mContactListener;

    /**
     获取实例
     */
    public static ContactManager getInstance() {
        return sInstance;
    }

    private ContactManager() {
    }

    /**
     * 创建新的卡片
     * @param cardInfo
     * @return
     */
    public int createMyCard(CdtpCard cardInfo) {
        // The card's own id is passed as a second argument alongside the card, and the native int
        // result is returned as is.
        return NativeApiServices.ContactServer.jCreateMyCard(cardInfo, cardInfo.getCardId());
    }

    /**
     * 生成Vcard
     * @param vcardInfo
     * @return
     */
    public String buildVcard(CdtpVCardInfo vcardInfo) {
        return NativeApiServices.BusinessServer.jVcardSerial(vcardInfo);
    }

    /**
     * Vcard解析
     * @param vcf
     */
    public CdtpVCardInfo parseVcard(String vcf) {
        return NativeApiServices.BusinessServer.jVcardParse(vcf);
    }

    /**
     * 更新卡片
     * @param myCard
     */
    public CdtpError updateMyCard(CdtpCard myCard) {
        return NativeApiServices.ContactServer.jUpdateMyCard(myCard);
    }

    /**
     * 删除卡片
     * @param mytmail
     * @param cardId
     * @return
     */
    public CdtpError deleteMyCard(String mytmail, int cardId) {
        return NativeApiServices.ContactServer.deleteMyCard(mytmail, cardId);
    }

    /**
     * 设置默认卡片
     * @param temail
     * @param cardId
     * @return
     */
    public CdtpError setDefaultCard(String temail, int cardId) {
        return NativeApiServices.ContactServer.setDefaultCard(temail, cardId);
    }

    /**
     * 获取我的tamil列表
     * @return
     */
    public List<String> getMyTemailList() {

        // A fresh TmailInitManager is built on every call, so nothing is cached here.
        TmailInitManager initManager = new TmailInitManager();

        return initManager.getTemails();
    }

    /**
     * 获取S卡信息
     * @param temail
     */
    public CdtpTemail getTemailDetail(String temail) {
        return NativeApiServices.ContactServer.jGetTmailDetail(temail);
    }

    /**
     * 获取S卡信息 只从服务器获取
     * @param temail
     */
    public CdtpTemail getTemailDetailFromServer(String temail) {
        return NativeApiServices.ContactServer.jGetTmailDetailFromServer(temail);
    }

    /**
     * 获取我拥有的所有全球卡
     * @param temail
     * @return
     */
    public List<CdtpCard> getMyCardsOfTmail(String temail) {
        return NativeApiServices.ContactServer.jGetMyLocalCards(temail);
    }

    /**
     * 获取默认卡片
     * @param temail
     * @return
     */
    public CdtpCard getDefaultCard(String temail) {
        // Reads the same local source as getMyCardsOfTmail.
        List<CdtpCard> cards = NativeApiServices.ContactServer.jGetMyLocalCards(temail);
        // The first card flagged default wins; with none flagged, the first card is used instead.
        // For example, [A, B(default)] gives B and [A, C] gives A. A null or empty list gives
        // null.
        if (cards != null && cards.size() > 0) {
            for (CdtpCard card : cards) {
                if (card.isDefault()) {
                    return card;
                }
            }
            return cards.get(0);
        }
        return null;
    }

    /**
     * 获取默认卡片ID
     * @param temail
     * @return
     */
    public int getDefaultCardId(String temail) {
        CdtpCard card = getDefaultCard(temail);
        if (card != null)
            return card.getCardId();
        // -1 means no card exists for this temail, since getDefaultCard returns null only for a
        // null or empty card list.
        return -1;
    }

    /**
     * 同步我的拥有的所有全球卡片，包含默认卡片
     * @param temail
     */
    public void syncMyCards(String temail) {
        // The native call's return value is dropped, so callers get no result or error from this
        // method.
        NativeApiServices.ContactServer.jGetMyCards(temail);
    }

    /**
     * 获取个人domain域列表
     *
     * @return
     */
    public List<CdtpDomain> getDomainList() {
        return NativeApiServices.ContactServer.jGetDomainList();
    }

    /**
     * 获取组织domain域列表
     *
     * @return
     */
    public List<CdtpDomain> getOrgDomainList(String parentId) {
        return NativeApiServices.ContactServer.jGetOrgDomainListFromServer(parentId);

    }

    /**
     * 创建联系人
     * @param cdtpContact
     */
    public CdtpError createContact(CdtpContact cdtpContact) {
        // Pinyin is derived from the name only when the caller left it empty. It is written into
        // the passed object, so the caller's instance carries it after the call.
        if (TextUtils.isEmpty(cdtpContact.getNamePinyin())) {
            // 添加名字拼音信息
            cdtpContact.setNamePinyin(PinyinUtils.getIntance().getPinyin(cdtpContact.getName()));
        }
        return NativeApiServices.ContactServer.jCreateContact(cdtpContact);
    }

    /**
     * 更新联系人
     * @param cdtpContact
     */
    public CdtpError updateContact(CdtpContact cdtpContact) {
        return NativeApiServices.ContactServer.jUpdateContact(cdtpContact);
    }

    /**
     * 获取联系人
     * @param temail
     * @param mytemail
     */
    public CdtpContact getContact(String temail, String mytemail) {
        return NativeApiServices.ContactServer.jGetContact(temail, mytemail);
    }


    /**
     * 获取联系人
     * @param temail
     * @param mytemail
     */
    public String getContactJson(String temail, String mytemail) {
        // Same lookup as getContact, but returns the native layer's string instead of a
        // CdtpContact.
        return NativeApiServices.ContactServer.getContact(temail, mytemail);
    }

    /**
     * 获取联系人列表
     * @param myTemail
     */
    public List<CdtpContact> getContactList(String myTemail) {
        return NativeApiServices.ContactServer.jGetContactList(myTemail);
    }

    public IContactListener getContactListener() {

        // Returns a new listener on each call. It keeps no fields and reaches the vCard parser
        // through the singleton.
        return new IContactListener() {

            @Override
            public String updateContactFiled(String contactsJson) {
                // An empty input, a null parse result, or any exception thrown while parsing,
                // mapping or serializing all end in the empty string returned at the bottom.
                if (!TextUtils.isEmpty(contactsJson)) {
                    try {
                        List<CdtpContact> contactList = JsonConversionUtil.fromJsonList(contactsJson, CdtpContact.class);

                        if (contactList != null) {
                            // Each contact is enriched as a task on the TaskDispatcher executor
                            // and gathered into a new list. The cast requires that executor to be
                            // an ExecutorService.
                            List<CdtpContact> contacts = HFunc.mapParallel((ExecutorService) TaskDispatcher.getExecutor(), contactList, new HFunc.Func1<CdtpContact, CdtpContact>() {
                                @Override
                                public CdtpContact call(CdtpContact contact) {
                                    try {
                                        // Each task pauses 10 ms before parsing. An interrupt only
                                        // ends the pause, and the contact is still processed.
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                    }
                                    CdtpVCardInfo vCardDetail = ContactManager.getInstance().parseVcard(contact.getCardContent());
                                    if (vCardDetail != null) {
                                        // temail is filled only when missing, taken from the first
                                        // EMAIL entry, so an existing temail is never replaced.
                                        // Name, avatar, title and org below are overwritten
                                        // whenever the vCard has a non-empty value for them.
                                        if (TextUtils.isEmpty(contact.getTemail()) && vCardDetail.EMAIL != null && vCardDetail.EMAIL.size() > 0) {
                                            contact.setTemail(vCardDetail.EMAIL.get(0).m_value);
                                        }
                                        if (vCardDetail.N != null && !TextUtils.isEmpty(vCardDetail.N.m_value)) {
                                            contact.setName(vCardDetail.N.m_value);
                                        }
                                        if (vCardDetail.PHOTO != null && !TextUtils.isEmpty(vCardDetail.PHOTO.m_value)) {
                                            contact.setAvartar(vCardDetail.PHOTO.m_value);
                                        }
                                        if (vCardDetail.TITLE != null && !TextUtils.isEmpty(vCardDetail.TITLE.m_value)) {
                                            contact.setTitle(vCardDetail.TITLE.m_value);
                                        }
                                        if (vCardDetail.ORG != null && !TextUtils.isEmpty(vCardDetail.ORG.m_value)) {
                                            contact.setOrg(vCardDetail.ORG.m_value);
                                        }

                                        // This runs after the name update, so computed pinyin
                                        // follows the vCard name. For example, if the vCard sets a
                                        // name and has no X_MSGSEAL_SPELL value, pinyin is
                                        // computed from that new name; with neither a spell value
                                        // nor a name, pinyin stays as received. A contact whose
                                        // vCard fails to parse passes through unchanged.
                                        if (vCardDetail.X_MSGSEAL_SPELL != null && !TextUtils.isEmpty(vCardDetail.X_MSGSEAL_SPELL.m_value)) {
                                            contact.setNamePinyin(vCardDetail.X_MSGSEAL_SPELL.m_value);
                                        } else if (!TextUtils.isEmpty(contact.getName())) {
                                            contact.setNamePinyin(PinyinUtils.getIntance().getPinyin(contact.getName()));
                                        }
                                    }
                                    return contact;
                                }
                            });

                            return JsonConversionUtil.toJson(contacts);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return "";
            }

            @Override
            public String updateCardFiled(String cardJson) {
                // Performs the same enrichment as updateContactFiled for a single card, parsed
                // from its content field and done on the calling thread. An empty input, a null
                // parse result or any exception returns the empty string.
                if (!TextUtils.isEmpty(cardJson)) {

                    try {
                        CdtpCard cardInfo = JsonConversionUtil.fromJson(cardJson, CdtpCard.class);

                        if (cardInfo != null) {

                            CdtpVCardInfo vCardDetail = ContactManager.getInstance().parseVcard(cardInfo.getContent());
                            if (vCardDetail != null) {
                                if (TextUtils.isEmpty(cardInfo.getTemail()) && vCardDetail.EMAIL != null && vCardDetail.EMAIL.size() > 0) {
                                    cardInfo.setTemail(vCardDetail.EMAIL.get(0).m_value);
                                }
                                if (vCardDetail.N != null && !TextUtils.isEmpty(vCardDetail.N.m_value)) {
                                    cardInfo.setName(vCardDetail.N.m_value);
                                }
                                if (vCardDetail.PHOTO != null && !TextUtils.isEmpty(vCardDetail.PHOTO.m_value)) {
                                    cardInfo.setAvatar(vCardDetail.PHOTO.m_value);
                                }
                                if (vCardDetail.TITLE != null && !TextUtils.isEmpty(vCardDetail.TITLE.m_value)) {
                                    cardInfo.setTitle(vCardDetail.TITLE.m_value);
                                }
                                if (vCardDetail.ORG != null && !TextUtils.isEmpty(vCardDetail.ORG.m_value)) {
                                    cardInfo.setOrg(vCardDetail.ORG.m_value);
                                }

                                // Placed after setName for the same reason as in the contact path,
                                // so computed pinyin reflects the vCard name rather than the
                                // incoming one.
                                if (vCardDetail.X_MSGSEAL_SPELL != null && !TextUtils.isEmpty(vCardDetail.X_MSGSEAL_SPELL.m_value)) {
                                    cardInfo.setNamePinyin(vCardDetail.X_MSGSEAL_SPELL.m_value);
                                } else if (!TextUtils.isEmpty(cardInfo.getName())) {
                                    cardInfo.setNamePinyin(PinyinUtils.getIntance().getPinyin(cardInfo.getName()));
                                }
                            }

                            // A card whose content yields no vCard is still serialized back as
                            // received.
                            return JsonConversionUtil.toJson(cardInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return "";
            }
        };
    }


    /**
     * 同步我的通讯录
     * @param mytmail
     */
    public void syncContactList(final String mytmail, final IContactCallBack callBack) {

        // Listener setup, the server request and the callback all happen inside the Runnable
        // handed to TaskDispatcher.exec.
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {

                try {
                    // The listener is set up before the fetch, and at most once across both sync
                    // methods while the field stays set.
                    if(mContactListener == null){
                        mContactListener = getContactListener();
                        NativeApiServices.ContactServer.addListener(mContactListener);
                    }
                    CdtpError error = NativeApiServices.ContactServer.getContactListFromServer(mytmail);
                    // If the server returns a null error, the resulting NullPointerException is
                    // caught below and the callback is not called; any other exception is likewise
                    // only printed.
                    if (callBack != null) {
                        callBack.onCallBack(error.getErrorCode(), error.getDescription());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步原始通讯录
     * @param mytmail
     * @param callBack
     */
    public void syncSourceContactList(final String mytmail, final IContactCallBack callBack) {

        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {

                try {
                    if(mContactListener == null){
                        mContactListener = getContactListener();
                        NativeApiServices.ContactServer.addListener(mContactListener);
                    }
                    // Same flow as syncContactList, but fetches the source contact list. It
                    // shares, and may be the one to create, the same listener.
                    CdtpError error = NativeApiServices.ContactServer.getSourceContactListFromServer(mytmail);
                    if (callBack != null) {
                        callBack.onCallBack(error.getErrorCode(), error.getDescription());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取原始通信录列表
     * @param mytmail
     * @return
     */
    public List<CdtpContact> getSourceContactList(String mytmail) {
        return NativeApiServices.ContactServer.jGetSourceContactList(mytmail);
    }

    /**
     * 设置导入手机通讯录到全球通
     * @param phContacts
     */
    public CdtpError importPhoneContacts(ArrayList<CdtpContact> phContacts) {
        return NativeApiServices.ContactServer.jImportPhoneContacts(phContacts);
    }

    /**
     * 更新手机通讯录在全球通的备注名
     * @param phContacts
     */
    public CdtpError updatePhoneContacts(final ArrayList<CdtpContact> phContacts) {
        return NativeApiServices.ContactServer.jupdatePhoneContacts(phContacts);
    }

    /**
     * 获取手机联系人 根据手机号码
     * @param phoneNumber
     * @return
     */
    public ArrayList<CdtpContact> getPhoneContactsByPhoneNumber(String phoneNumber) {
        return NativeApiServices.ContactServer.jGetPhoneContactsByPhoneNumber(phoneNumber);
    }

    /**
     * 获取所有手机通讯录联系人
     * @return
     */
    public ArrayList<CdtpContact> getAllPhoneContacts() {
        return NativeApiServices.ContactServer.jGetAllPhoneContacts();
    }


    /**
     * 获取所有手机通讯录联系人
     * @return
     */
    public String getPhoneContactsJson() {
        return NativeApiServices.ContactServer.getAllPhoneContacts();
    }

    /**
     * 获取未读的手机通讯录的联系人
     * @return
     */
    public String getUnreadPhoneContactsJson() {
        return NativeApiServices.ContactServer.getUnreadPhoneContacts();
    }

    /**
     * 设置所有手机通讯录已读
     * @return
     */
    public CdtpError readAllPhoneContacts() {
        return NativeApiServices.ContactServer.readAllPhoneContacts();
    }


    /**
     * 搜索联系人
     * @param myTemail
     * @param searchText
     * @return
     */
    public List<CdtpContact> searchContact(String myTemail, String searchText) {
        return NativeApiServices.SearchServer.jQueryContact(myTemail, searchText);
    }


    /**
     * 获取线上的通信录列表
     * @param myTemail 我ID
     * @param keyWord  搜索线上通信录的关键字
     * @return 返回搜索到的通信录信息
     */
    public List<CdtpContact> searchWebContact(String myTemail, String keyWord) {
        String responseJson = NativeApiServices.ContactServer.searchWebContactListFromServer(myTemail, keyWord);
        // Returns null for an empty or missing response; otherwise the JSON is parsed into a
        // contact list.
        if (TextUtils.isEmpty(responseJson)) {
            return null;
        }
        return JsonConversionUtil.fromJsonList(responseJson,CdtpContact.class);
    }

    /**
     * 获取群列表
     *
     * @param temail 我的Id
     * @return 返回群信息列表
     */
    public List<TNPGroupChat> getMyGroupList(String temail) {
        return NativeApiServices.GroupServer.getMyAllGroupListFromLocal(temail);
    }

    /**
     * 判断对方是否属于友好域
     *
     * @param myTemail     我ID
     * @param targetTemail 对方id
     * @return 是否为友好域
     */
    public boolean isFriendlyDomin(String myTemail, String targetTemail) {
        return NativeApiServices.ContactServer.isFriendlyDomain(myTemail,targetTemail);
    }

    /**
     * 获取所有Domin列表
     * @return
     */
    public List<CdtpDomain> getAllDominlist() {
        // 从本地获取个人及组织domains
        List<CdtpDomain> domains = new ArrayList<>();
        // Both lists come from local storage. Personal domains are added before organization ones,
        // null or empty lists are skipped, duplicates are kept, and the result is never null.
        final List<CdtpDomain> dominlist =  NativeApiServices.ContactServer.jGetLocalDomainList();
        final List<CdtpDomain> orgDominList = NativeApiServices.ContactServer.jGetLocalOrgDomainList();
        if (dominlist != null && !dominlist.isEmpty()) {
            domains.addAll(dominlist);
        }
        if (orgDominList != null && !orgDominList.isEmpty()) {
            domains.addAll(orgDominList);
        }
        return domains;
    }


    /**
     * The sync methods fill code and desc from the CdtpError the server call returned.
     */
    public interface IContactCallBack {
        /**
         * 回调方法，返回执行结果
         * @param code      状态码
         * @param desc      描述
         */
        void onCallBack( int code, String desc);
    }
}
