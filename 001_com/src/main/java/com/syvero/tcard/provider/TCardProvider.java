/*
 * Exposes card operations to other modules: screen openers pack their arguments into a Bundle and
 * hand a fragment class to Screens.open with the request code, while data methods read cards
 * through ContactManager and answer through a VPromise or a return value. Tags, remarks, the bound
 * user and the module key are delegated to CardStore, and the field configuration to CardFields.
 * The helpers myTemails and cards turn null lists into empty ones, so lookups over missing
 * accounts give empty results. Bad arguments either throw IllegalArgumentException at once or
 * reject the promise, depending on the method.
 */
package com.syvero.tcard.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.chat.bean.TCardInfo;
import com.calsatec.module.bean.TmailBackUpTcard;
import com.calsatec.module.utils.icloud.UploadPromiseCallback;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.tcard.bean.SettingImageBean;
import com.syvero.tcard.view.CardEditFragment;
import com.syvero.tcard.view.CardInfoFragment;
import com.syvero.tcard.view.GroupQRListFragment;
import com.syvero.tcard.view.QRCodeFragment;
import com.syvero.tcard.view.SettingImageFragment;
import com.syvero.tutils.FileUtils;
import com.syvero.vcard.bean.EditVcardParams;
import com.syvero.vcard.utils.Screens;
import com.syvero.vcard.utils.VCards;

import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * 名片模块（toon://tcardProvider）：我的名片（新建、编辑、列表、默认名片，数据在消息服务的名片库，
 * 经 ContactManager），名片字段配置，二维码页，给别人名片的备注与标记，上传图片到云端，
 * 由字段生成 vCard，以及名片模块的标识与私钥。
 */
public class TCardProvider implements IRouter {

    /** 二维码类型：群（0 为个人 temail） */
    public static final int QR_TYPE_GROUP = 1;

    public void openCreateCardActivity(Activity activity, String mTmail, int requestCode) {
        // Same behaviour as openCreateVCardActivity, including its exception on an empty temail.
        openCreateVCardActivity(activity, mTmail, requestCode);
    }

    /**
     * 为 mTmail 新建名片；保存后以 RESULT_OK 返回（data 中有新名片的 "cardId"）。
     */
    public void openCreateVCardActivity(Activity activity, String mTmail, int requestCode) {
        // Throws rather than opening an edit screen with no owner; null and empty both fail.
        if (TextUtils.isEmpty(mTmail)) {
            throw new IllegalArgumentException("no temail to create a card for");
        }
        Bundle args = new Bundle();
        args.putString(CardEditFragment.ARG_TEMAIL, mTmail);
        Screens.open(activity, CardEditFragment.class, args, requestCode);
    }

    /**
     * 编辑 params 给出的我的名片；保存后以 RESULT_OK 返回。
     */
    public void openEditVCardActivity(Activity activity, EditVcardParams params, int requestCode) {
        // A null params object, an empty temail or a card id of 0 or below all throw before
        // anything opens.
        if (params == null || TextUtils.isEmpty(params.getTemail()) || params.getCardId() <= 0) {
            throw new IllegalArgumentException("the card to edit is not given");
        }
        Bundle args = new Bundle();
        args.putString(CardEditFragment.ARG_TEMAIL, params.getTemail());
        args.putInt(CardEditFragment.ARG_CARD_ID, params.getCardId());
        // The current vCard text is passed on unchanged and may be null.
        args.putString(CardEditFragment.ARG_VCARD, params.getVcardInfo());
        Screens.open(activity, CardEditFragment.class, args, requestCode);
    }

    /**
     * 设置图片：拍照或从相册选一张，按 bean 的宽高裁剪，以 RESULT_OK 和 "imagePath" 返回。
     */
    public void openSettingImage(Activity activity, SettingImageBean bean, int requestCode) {
        Bundle args = new Bundle();
        // A null bean is replaced by an empty one, so the screen always receives a bean, then with
        // zero width and height.
        args.putSerializable(SettingImageFragment.ARG_BEAN, bean == null ? new SettingImageBean() : bean);
        Screens.open(activity, SettingImageFragment.class, args, requestCode);
    }

    /**
     * 二维码页：标题、图标（头像地址）、二维码内容与二维码下方的说明。
     */
    public void openQRActivity(Activity activity, String qrTitle, String qrIcon, String qrMessage, String qrShowMessage,
                               int type, int requstCode) {
        // Only the QR content is required; title, icon and the text shown below may be null.
        if (TextUtils.isEmpty(qrMessage)) {
            throw new IllegalArgumentException("no content for the QR code");
        }
        Bundle args = new Bundle();
        args.putString(QRCodeFragment.ARG_TITLE, qrTitle);
        args.putString(QRCodeFragment.ARG_ICON, qrIcon);
        args.putString(QRCodeFragment.ARG_MESSAGE, qrMessage);
        args.putString(QRCodeFragment.ARG_SHOW_MESSAGE, qrShowMessage);
        args.putInt(QRCodeFragment.ARG_TYPE, type);
        Screens.open(activity, QRCodeFragment.class, args, requstCode);
    }

    /**
     * temail（type 0）或群（type 1）的二维码页，标题、头像与说明由页面按类型取得。
     */
    public void openQRActivity(Activity activity, String qrMessage, int type) {
        // All optional texts are passed as null so the screen fills them by type, and the request
        // code is -1.
        openQRActivity(activity, null, null, qrMessage, null, type, -1);
    }

    /**
     * 我的群的列表，点一个群显示它的二维码。
     */
    public void openQRGroup(Activity activity, int requestCode) {
        Screens.open(activity, GroupQRListFragment.class, null, requestCode);
    }

    /**
     * 记下名片模块的用户（用户 id 与令牌）。
     */
    public void registerBind(String userId, String userToken) {
        // Only an empty user id throws; the token is passed to CardStore without any check.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("no user to bind");
        }
        CardStore.bindUser(userId, userToken);
    }

    /**
     * 把本地文件上传到云端（以第一个 temail 的身份），resolve 云端地址；失败时 reject。
     */
    public void uploadFile(String path, final VPromise promise) {
        // A missing path, a directory or a nonexistent file rejects the promise without contacting
        // the cloud.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            promise.reject(new FileNotFoundException("no file at " + path));
            return;
        }
        List<String> temails = myTemails();
        // Falls back to the bound user id when there are no temails; that id is an empty string if
        // registerBind was never called.
        String owner = temails.isEmpty() ? CardStore.getUserId() : temails.get(0);
        // Settling the promise is left to UploadPromiseCallback.
        ICloudManager.getInstance().upload(owner, path, false, new UploadPromiseCallback(promise));
    }

    /**
     * 我的名片中 id 为 cardId 的一张（userDomain 不为空时只找该域的 temail）；没有时抛出 NoSuchElementException。
     */
    public TCardInfo getTCardInfo(long cardId, String userDomain) {
        for (String temail : myTemails()) {
            if (!TextUtils.isEmpty(userDomain) && !temail.endsWith("@" + userDomain)) {
                continue;
            }
            // The first matching card wins, searching temails in the order ContactManager lists
            // them.
            for (CdtpCard card : cards(temail)) {
                if (card.getCardId() == cardId) {
                    return info(card);
                }
            }
        }
        // Reached when no temail matches the domain or none of them holds the card.
        throw new NoSuchElementException("no card " + cardId);
    }

    /**
     * 第一个 temail 的默认名片的 vCard 字段；没有名片时为 null。
     */
    public CdtpVCardInfo getVCardInfo(Context context) {
        List<String> temails = myTemails();
        CdtpCard card = temails.isEmpty() ? null : ContactManager.getInstance().getDefaultCard(temails.get(0));
        return card == null ? null : VCards.parse(card.getContent());
    }

    /**
     * 同步后 resolve 我所有 temail 的全部名片。
     */
    public void loadAllMyCard(VPromise promise) {
        List<CdtpCard> all = new ArrayList<>();
        for (String temail : myTemails()) {
            // Each temail is synced before its cards are read, and the raw CdtpCard objects are
            // collected, not TCardInfo.
            ContactManager.getInstance().syncMyCards(temail);
            all.addAll(cards(temail));
        }
        // Resolves an empty list when there are no temails.
        promise.resolve(all);
    }

    /**
     * resolve tmail 的名片（List&lt;TCardInfo&gt;）。
     */
    public void getCardListByTmail(String tmail, VPromise promise) {
        // Rejects instead of throwing, unlike the screen openers.
        if (TextUtils.isEmpty(tmail)) {
            promise.reject(new IllegalArgumentException("no temail"));
            return;
        }
        List<TCardInfo> infos = new ArrayList<>();
        // Every card of the temail is mapped through info; an unknown temail gives an empty list.
        for (CdtpCard card : cards(tmail)) {
            infos.add(info(card));
        }
        promise.resolve(infos);
    }

    /**
     * resolve 名片字段配置：[{key, label}]，键为 vCard 属性名。
     */
    public void loadListVCardConfig(VPromise promise) {
        try {
            promise.resolve(CardFields.load());
        } catch (JSONException e) {
            promise.reject(e);
        }
    }

    /**
     * 标记名片；已标记过时返回 false。
     */
    public boolean addTag(long cardId) {
        // The result comes from Set.add, so repeating the call returns false and the stored set
        // keeps the same content.
        return CardStore.setTagged(cardId, true);
    }

    /**
     * 取消标记；没有标记过时返回 false。
     */
    public boolean deleteTag(long cardId) {
        // The result comes from Set.remove, so removing an untagged id returns false.
        return CardStore.setTagged(cardId, false);
    }

    public boolean isAlreadyTag(long cardId) {
        return CardStore.isTagged(cardId);
    }

    /**
     * resolve tmail 的组织名片（List&lt;TCardInfo&gt;）。
     */
    public void getOrgCardOfTmail(String tmail, VPromise promise) {
        if (TextUtils.isEmpty(tmail)) {
            promise.reject(new IllegalArgumentException("no temail"));
            return;
        }
        List<TCardInfo> org = new ArrayList<>();
        for (CdtpCard card : cards(tmail)) {
            // Keeps only cards flagged as organisation cards; the list may be empty.
            if (card.isOrg()) {
                org.add(info(card));
            }
        }
        promise.resolve(org);
    }

    /**
     * 别人名片的信息页（isRemark 为 1 时可编辑备注）；保存后以 RESULT_OK 和 "remark" 返回。
     */
    public void openCardEditInfoActivity(Activity activity, long cardId, String vcardInfoJson, boolean isfriend,
                                         int isRemark, int requestCode) {
        Bundle args = new Bundle();
        args.putLong(CardInfoFragment.ARG_CARD_ID, cardId);
        args.putString(CardInfoFragment.ARG_VCARD, vcardInfoJson);
        args.putBoolean(CardInfoFragment.ARG_FRIEND, isfriend);
        // Only the value 1 enables remark editing; any other int, such as 0 or 2, turns it off.
        args.putBoolean(CardInfoFragment.ARG_REMARK, isRemark == 1);
        Screens.open(activity, CardInfoFragment.class, args, requestCode);
    }

    /**
     * 同上，名片 vCard 从 vcardUrl（本地路径、file: 或 http(s) 地址）读取，备注可编辑。
     */
    public void openCardEditInfoActivity1(Activity activity, long cardId, String vcardUrl, boolean isfriend,
                                          int requestCode) throws IOException {
        // The text is read fully before the screen opens; any read failure propagates as
        // IOException and nothing opens.
        openCardEditInfoActivity(activity, cardId, readText(vcardUrl), isfriend, 1, requestCode);
    }

    public String getRemarkById(long cardId) {
        // Returns an empty string for cards with no remark.
        return CardStore.getRemark(cardId);
    }

    /**
     * 从服务器同步我所有 temail 的名片，resolve true；没有 temail 时 reject。
     */
    public void loadAccountCards(VPromise promise) {
        List<String> temails = myTemails();
        // Only the no-temail case rejects; otherwise it resolves TRUE once each sync call has
        // returned.
        if (temails.isEmpty()) {
            promise.reject(new IllegalStateException("no temail account"));
            return;
        }
        for (String temail : temails) {
            ContactManager.getInstance().syncMyCards(temail);
        }
        promise.resolve(Boolean.TRUE);
    }

    /**
     * resolve 名片模块的标识与私钥（{@link TmailBackUpTcard}），第一次取时生成。
     */
    public void getUuidPrikey(VPromise promise) {
        try {
            // Index 0 holds the id as a Long and index 1 the key string, matching the casts below.
            Object[] key = CardStore.getModuleKey();
            TmailBackUpTcard card = new TmailBackUpTcard();
            card.setCardId((Long) key[0]);
            card.setPrivateKey((String) key[1]);
            promise.resolve(card);
        } catch (NoSuchAlgorithmException e) {
            promise.reject(e);
        }
    }

    /**
     * 由名片字段（键为 vCard 属性名，可带 "#类型"）与另外的邮箱生成 vCard 文本；没有字段时 reject。
     */
    public void BuilderDataToVCardStr(Context context, Map<String, Object> vcardMap, Map<String, String> emails,
                                      VPromise promise) {
        // Rejects only when both maps are null or empty; one non-empty map is enough.
        if ((vcardMap == null || vcardMap.isEmpty()) && (emails == null || emails.isEmpty())) {
            promise.reject(new IllegalArgumentException("no card fields"));
            return;
        }
        promise.resolve(VCards.build(vcardMap, emails));
    }

    static List<String> myTemails() {
        List<String> temails = ContactManager.getInstance().getMyTemailList();
        // Null from ContactManager becomes a new empty list; a non-null list is returned as given.
        return temails == null ? new ArrayList<String>() : temails;
    }

    /**
     * 交给其他模块的名片信息：名片 id、标题（名片上的名字，没有时为 temail）与头像。
     */
    private static TCardInfo info(CdtpCard card) {
        TCardInfo info = new TCardInfo();
        info.setCardId(card.getCardId());
        // A null or empty name falls back to the temail.
        info.setTitle(!TextUtils.isEmpty(card.getName()) ? card.getName() : card.getTemail());
        info.setAvatar(card.getAvatar());
        return info;
    }

    private static List<CdtpCard> cards(String temail) {
        List<CdtpCard> cards = ContactManager.getInstance().getMyCardsOfTmail(temail);
        // Same null handling as myTemails, so loops over an unknown temail run zero times.
        return cards == null ? new ArrayList<CdtpCard>() : cards;
    }

    /**
     * 本地路径、file: 或 http(s) 地址处的文本。
     */
    static String readText(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new FileNotFoundException("no vCard address");
        }
        // Only http, https and file: addresses are opened through URL; any other string is treated
        // as a local file path, so a missing file throws FileNotFoundException.
        return FileUtils.getString(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                ? new URL(url).openStream() : new java.io.FileInputStream(url));
    }
}
