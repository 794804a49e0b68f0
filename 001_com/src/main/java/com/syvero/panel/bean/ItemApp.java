package com.syvero.panel.bean;

import java.io.Serializable;

/**
 * 输入面板里的一个应用项，选中后原样交给 OnInputPanelListener.onSendAppRequest 由聊天页发出。
 * 应用只把它原样传递，不读它的字段。
 */
public class ItemApp implements Serializable {
}
