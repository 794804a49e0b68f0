/*
 * Registers reflective handler holders on the shared SubCollector, posts to a topic, and records
 * each handler call in CALLS so order and arguments can be compared as one string. Three holders
 * share Test.login and one sits on Test.other, so the expected list shows that only the posted
 * topic's holders run, in registration order, that LoginHandler's counter carries over between
 * posts, and that the throwing holder adds nothing while the rest still run.
 */
package com.prinoren.mq.subjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * MQ delivery: post reaches every holder of its topic, on one instance per handler class,
 * with the arguments the handler takes; a failing handler does not stop the others.
 */
@RunWith(RobolectricTestRunner.class)
public class SubCollectorTest {

    /**
     * Static so that handler instances made by SubCollector can report into it; nothing clears it,
     * so every entry comes from this class's single test.
     */
    static final List<String> CALLS = new ArrayList<>();

    public static class LoginHandler {
        /**
         * Per-instance count; "#2" on the second post shows the same LoginHandler object served
         * both posts.
         */
        private int calls;

        public void onLoginResp(String temail, int code) {
            calls++;
            CALLS.add("login " + temail + " " + code + " #" + calls);
        }
    }

    public static class CountHandler {
        public void onAny() {
            CALLS.add("count");
        }

        public void broken(String temail) {
            throw new IllegalStateException("broken handler");
        }
    }

    @Test
    public void postReachesEveryHolderOfTheTopicOnOneInstance() throws Exception {
        SubCollector mq = SubCollector.getInstance();
        mq.addSubject("Test.login", new MqSubjectHolder(false, CountHandler.class,
                CountHandler.class.getMethod("broken", String.class), "temail", "java.lang.String"));
        mq.addSubject("Test.login", new MqSubjectHolder(false, LoginHandler.class,
                LoginHandler.class.getMethod("onLoginResp", String.class, int.class), "temail,code", "java.lang.String,int"));
        mq.addSubject("Test.login", new MqSubjectHolder(false, CountHandler.class,
                CountHandler.class.getMethod("onAny"), "", ""));
        mq.addSubject("Test.other", new MqSubjectHolder(false, CountHandler.class,
                CountHandler.class.getMethod("onAny"), "", ""));

        mq.post("Test.login", "a@t.com", 200);
        // The code is passed as a long although onLoginResp takes int; the expected "401" shows
        // the value still reaches the handler.
        mq.post("Test.login", "b@t.com", 401L);

        // Neither post leaves a "broken" entry or a second "count" from Test.other, so each post
        // gives exactly one login line and one count line.
        assertEquals("[login a@t.com 200 #1, count, login b@t.com 401 #2, count]", CALLS.toString());
    }
}
