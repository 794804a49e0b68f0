/*
 * Builds AbstractAction objects that pair an action name with a LightBundle of arguments for the
 * code that handles these actions. The string constants are the action names, and Keys holds the
 * bundle entry names both sides must share. Each factory fills a fresh bundle under the matching
 * keys. makeInitDataAction sends no bundle. sendTopicAction and sendTmailAction fill the same six
 * A_ keys and differ only in the action name. makeSendTmailAction uses the KEY_ entries instead.
 */
package com.calsatec.chat.topic;

import android.content.Context;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.List;

public class NewTopicAction extends AbstractAction {

    public final static String NEW_TOPIC_INIT_ACTION = "new_topic_init_action";

    //发送邮件
    public final static String SEND_TMAIL_ACTION = "send_tmail_action";
    //发送邮件
    public final static String ACTION_SEND_TMAIL = "new_topic_send_temail_action";
    /**
     * The three send names are distinct strings. ACTION_SEND_TMAIL goes with the KEY_ entries from
     * makeSendTmailAction, while SEND_TMAIL_ACTION and SEND_TOPIC_ACTION go with the A_ entries.
     */
    public final static String SEND_TOPIC_ACTION = "send_topic_action";


    /**
     * A handler must read exactly these strings; renaming one here without the reader breaks the
     * lookup silently.
     */
    public interface Keys {
        //temail
        String KEY_SEL_CDTP = "key_select_cdtp";//选中的CDTP选项
        String KEY_SEND_CONTENT = "key_send_content";//发送的主题内容
        String KEY_RECEIVE_TMAIL = "key_receive_tmail";//虚拟主题的接收人

        String S_TALKER_TEMAIL = "s_talker_temail";
        String KEY_CDTP_CARDS = "key_cdtp_cards";

        //发表话题
        String A_CONTEXT = "a_context";
        String A_SEND_CARD = "a_send_card";
        String A_SUBJECT = "a_subject";
        String A_RECEIVERS = "a_receiver_list";
        String A_CCS = "a_ccs";
        String A_CONTENT_BODIES = "a_content_bodies";

        //向presenter返回的数据
        String S_MESSAGE = "s_message";
        String S_MESSAGES = "s_messages";
        String S_FAIL_LIST = "s_fail_list";
        String S_SEND_MESSAGE_TYPE = "s_send_message_type";
        String S_SEND_SESSIONS = "s_send_sessions";
    }

    public NewTopicAction(String action, LightBundle lightBundle) {
        super(action, lightBundle);
    }


    public static NewTopicAction makeInitDataAction() {
        // The bundle is null, so a handler for this action must not expect any arguments.
        return new NewTopicAction(NEW_TOPIC_INIT_ACTION, null);
    }

    public static NewTopicAction makeSendTmailAction(String receiveTmail, CdtpCard cdtpCard, String sendContent) {
        LightBundle lightBundle = new LightBundle();
        // Receiver, selected card and content are stored under the KEY_ names, not the A_ names
        // used by the other send factories.
        lightBundle.putValue(Keys.KEY_RECEIVE_TMAIL, receiveTmail);
        lightBundle.putValue(Keys.KEY_SEL_CDTP, cdtpCard);
        lightBundle.putValue(Keys.KEY_SEND_CONTENT, sendContent);
        return new NewTopicAction(ACTION_SEND_TMAIL, lightBundle);
    }

    public static NewTopicAction sendTopicAction(Context context, CdtpCard fromCard, String subject, List<String> receivers, List<String> ccs, List<TopicBody.TopicContentBody> bodies) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(NewTopicAction.Keys.A_CONTEXT, context);
        lightBundle.putValue(NewTopicAction.Keys.A_SEND_CARD, fromCard);
        lightBundle.putValue(NewTopicAction.Keys.A_SUBJECT, subject);
        lightBundle.putValue(NewTopicAction.Keys.A_RECEIVERS, receivers);
        lightBundle.putValue(NewTopicAction.Keys.A_CCS, ccs);
        lightBundle.putValue(NewTopicAction.Keys.A_CONTENT_BODIES, bodies);
        return new NewTopicAction(SEND_TOPIC_ACTION, lightBundle);
    }

    /**
     * Fills the same keys as sendTopicAction, so the action name alone tells the handler which
     * send path to take.
     */
    public static NewTopicAction sendTmailAction(Context context, CdtpCard fromCard, String subject, List<String> receivers, List<String> ccs, List<TopicBody.TopicContentBody> bodies) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(Keys.A_CONTEXT, context);
        lightBundle.putValue(Keys.A_SEND_CARD, fromCard);
        lightBundle.putValue(Keys.A_SUBJECT, subject);
        lightBundle.putValue(Keys.A_RECEIVERS, receivers);
        lightBundle.putValue(Keys.A_CCS, ccs);
        lightBundle.putValue(Keys.A_CONTENT_BODIES, bodies);
        return new NewTopicAction(SEND_TMAIL_ACTION, lightBundle);
    }
}
