/*
 * Each method maps one JSON string to another; implementers return the enriched JSON as the
 * result.
 */
package com.calsatec.sdk.listener;

/**
 * 联系人服务解析名片时的补充回调（ContactServer.addListener）：传入联系人或名片的 JSON，
 * 返回按名片（vCard）内容补全了地址、姓名、头像、职位、组织后的 JSON。
 */
public interface IContactListener {

    String updateContactFiled(String contactsJson);

    String updateCardFiled(String cardJson);
}
