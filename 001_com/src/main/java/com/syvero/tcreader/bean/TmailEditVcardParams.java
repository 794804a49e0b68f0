package com.syvero.tcreader.bean;

import com.syvero.vcard.bean.EditVcardParams;

/**
 * 聊天模块打开“编辑名片”时用的参数（MessageModel.openEditCard），即名片模块的 {@link EditVcardParams}。
 */
public class TmailEditVcardParams extends EditVcardParams {
}
