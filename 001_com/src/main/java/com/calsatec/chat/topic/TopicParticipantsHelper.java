/*
 * Opens the participants screen for a session by putting the session id under the fragment's
 * argument key and passing the bundle and fragment class to MessageModel.
 */
package com.calsatec.chat.topic;

import android.app.Activity;
import android.os.Bundle;

import com.calsatec.module.MessageModel;

public class TopicParticipantsHelper {

    /**
     * 打开话题参与者页面
     */
    public static void openParticipants(Activity context, String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString(TopicParticipantsFragment.BundleKeys.SESSION_ID, sessionId);
        MessageModel.getInstance().openSingleFragment(context, bundle, TopicParticipantsFragment.class);
    }
}
