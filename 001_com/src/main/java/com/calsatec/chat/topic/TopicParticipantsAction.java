/*
 * Describes a request for a discussion group's members. getParticipants packs the session id and
 * context into a LightBundle and names the action GET_PARTICIPANTS_ACTION. Keys lists the bundle
 * keys: the A_ keys hold the inputs the factory puts in, and the S_ keys name the member list and
 * count.
 */
package com.calsatec.chat.topic;

import android.content.Context;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

public class TopicParticipantsAction extends AbstractAction {

    /**
     * 获取讨论组成员的 action
     */
    public static final String GET_PARTICIPANTS_ACTION = "get_participants_action";

    public TopicParticipantsAction(String actionName, LightBundle action) {
        super(actionName, action);
    }


    public interface Keys {

        /**
         * 讨论组的 sessionId
         */
        String A_SESSION_ID = "a_session_id";

        String A_CONTEXT = "a_context";

        /**
         * 讨论组成员实体集合
         */
        String S_PARTICIPANTS = "s_participants";

        /**
         * 讨论组成员数量
         */
        String S_PARTICIPANTS_COUNT = "s_participants_count";
    }


    /**
     * Each call builds a fresh bundle, so every returned action carries its own session id and
     * context.
     */
    public static TopicParticipantsAction getParticipants(Context context, String sessionId) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(Keys.A_SESSION_ID, sessionId);
        lightBundle.putValue(Keys.A_CONTEXT, context);
        return new TopicParticipantsAction(GET_PARTICIPANTS_ACTION, lightBundle);
    }

}
