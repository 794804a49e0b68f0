/*
 * Builds the two actions that drive topic creation, each carrying its inputs in a LightBundle
 * under string keys from Keys. makeInitDataAction packs the current session for the init handler,
 * and sendTopicAction packs the context, sender card, subject and receiver list for the send
 * handler. TopicSenderViewState's matching @Action methods read these keys back and write their
 * results into the same bundle under the result keys.
 */
package com.calsatec.chat.topic.topic;

import android.content.Context;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.CTNSession;

import java.util.List;

public class TopicSenderAction extends AbstractAction {
    //初始化数据
    public static final String NEW_TOPIC_INIT_ACTION = "topic_sender_init_action";
    //新建话题
    public static final String SEND_TOPIC_ACTION = "topic_sender_action";


    public TopicSenderAction(String type, LightBundle payload) {
        super(type, payload);
    }


    /**
     * Only the session is packed; initData treats a missing session as having no participants.
     */
    public static TopicSenderAction makeInitDataAction(CTNSession session) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(Keys.A_SESSION, session);
        return new TopicSenderAction(NEW_TOPIC_INIT_ACTION, bundle);
    }

    /**
     * The receivers are passed as plain address strings; the send handler checks their format and
     * looks up each one before deciding between a single chat and a topic.
     */
    public static TopicSenderAction sendTopicAction(Context context, CdtpCard myCardInfo,
                                                    String subject, List<String> recs) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(Keys.A_CONTEXT, context);
        bundle.putValue(Keys.A_SEND_CARD, myCardInfo);
        bundle.putValue(Keys.A_SUBJECT, subject);
        bundle.putValue(Keys.A_RECEIVERS, recs);
        return new TopicSenderAction(SEND_TOPIC_ACTION, bundle);

    }


    /**
     * Keys starting with A_ carry inputs set by the factory methods, while several S_ and KEY_
     * keys name results that TopicSenderViewState writes back into the same bundle before
     * resolving.
     */
    public interface Keys {

        String A_CONTEXT = "a_context";            //context
        String A_SESSION = "a_session";
        String A_SEND_CARD = "a_send_card";           //mine card
        String A_SUBJECT = "a_subject";            //主题标题
        String A_CONTENT_BODIES = "a_content_bodies";  //话题内容
        String A_RECEIVERS = "a_receiver_list";     //receivers
        String A_CCS = "a_ccs";          //ccs


        String S_MESSAGES = "s_messages";
        /**
         * Filled by sendTopic with receivers that lack a known address or public key.
         */
        String S_FAIL_LIST = "s_fail_list";    //send or send receive error list
        String S_SEND_MESSAGE_TYPE = "s_send_message_type";
        String S_TALKER_TEMAIL = "s_talker_temail";

        String KEY_SEL_CDTP = "key_select_cdtp";
        String KEY_CDTP_CARDS = "key_cdtp_cards";
        String KEY_SEND_CONTENT = "key_send_content";
        String S_TEMAIL_LIST = "s_temail_list";
        String KEY_RECEIVE_TMAIL = "key_receive_tmail";
        String S_SESSION_ID = "s_session_id";
    }


}
