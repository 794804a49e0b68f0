package com.calsatec.sdk.body;

/**
 * 关系通知消息（内容类型 13），如好友申请，由用户接受或拒绝（ChatBaseContract.handRelationAction）。
 */
public class NoticeBody extends MessageBody {
}
