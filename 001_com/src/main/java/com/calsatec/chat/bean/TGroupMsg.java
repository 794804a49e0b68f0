/*
 * Package-private fields for one group message, with no accessors.
 */
package com.calsatec.chat.bean;

public class TGroupMsg {
    long seqId ;
    String status;
    long timestamp ;
    String type;
    String groupTemail;
    String sender;
    String message;
    String msgId;
}
