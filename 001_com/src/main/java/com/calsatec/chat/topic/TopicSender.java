/*
 * Sends topic messages through the native topic manager. One overload posts an already built
 * message to a given session. The other composes a message from subject, sender, recipients and
 * content bodies with buildTopicMessage, then posts it with a null session id.
 */
package com.calsatec.chat.topic;

import com.calsatec.chat.utils.MessageSender;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.List;
import java.util.UUID;

public class TopicSender {

    private MessageSender mMessageSender;

    public TopicSender(){
        mMessageSender = new MessageSender();
    }

    public CdtpError sendTopic(String sessionId, CTNMessage msg, List<String> receivers, List<String> cc){
        return NativeApiServices.TopicManager.postTopicMessage(sessionId, msg, receivers, cc);
    }

    public CdtpError sendTopic(String subject, String sendTmail, List<String> receivers, List<String> cc, List<TopicBody.TopicContentBody> bodies){
        CTNMessage msg = buildTopicMessage(subject, sendTmail, receivers, cc, bodies);
        return sendTopic(null, msg, receivers, cc);
    }

    public CTNMessage buildTopicMessage(String subject, String sendTmail, List<String> receivers, List<String> cc, List<TopicBody.TopicContentBody> bodies){
        TopicBody topicBody = mMessageSender.buildChatTopic(subject, "", receivers, cc, bodies);
        // The recipient slot gets a fresh random UUID string, not an address. The receivers and cc
        // lists go to buildChatTopic and, when sent, to postTopicMessage.
        TNMessage message = buildMessage(sendTmail, UUID.randomUUID().toString(), topicBody);
        // 30: topic message type
        message.setType(30);
        return message;
    }

    private TNMessage buildMessage(String fromTmail, String toTmail, TopicBody body){
        TNMessage.Builder msgBuilder = new TNMessage.Builder(1, fromTmail, toTmail, "");
        msgBuilder.content(body);
        return msgBuilder.build();
    }
}
