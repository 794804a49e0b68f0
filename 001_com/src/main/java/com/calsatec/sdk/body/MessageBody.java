package com.calsatec.sdk.body;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

/**
 * 消息体的基类。每种消息体对应一个消息内容类型（contentType，见 BeanTransformUtil 的对照表）。
 * 声明为 MessageBody 的字段（如 CTNMessage 的消息体、话题中的各段内容）经 Gson 序列化时带上内容类型，
 * 反序列化时据此还原为具体的消息体类。
 */
@JsonAdapter(BodyTypeAdapterFactory.class)
public abstract class MessageBody implements Serializable {
}
