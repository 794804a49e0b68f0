/*
 * Read-only view of a relation between two temail identities, exposing both sides' details, a tag,
 * a card id and a contact.
 */
package com.calsatec.chat.interfaces;

import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.TmailDetail;

/**
 * 两个 temail 之间的关系：主动方（我的 temail）与被动方（对方），附带名片与联系人信息。
 * 搜索结果列表按被动方显示。
 */
public interface ITmailRelationDetail {

    TmailDetail getActiveTmail();

    TmailDetail getPassiveTmail();

    String getTag();

    long getCardId();

    CdtpContact getContact();
}
