package com.calsatec.chat.bean;

import java.io.Serializable;

/**
 * 由路由地址取回的一项扩展自定义视图的描述（MessageModel.getExtraCustomViewBean 交给调用方）。
 * 应用只把它原样传递，不读它的任何字段。
 */
public class ExtraCustomViewBean implements Serializable {
}
