package com.syvero.msgseal;

import com.prinoren.mq.subjects.MqSubjectHolder;
import com.prinoren.mq.subjects.SubCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Application registers each subject class on its own: one whose getMethod fails (a stale
 * registration) or that is missing does not stop the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgSealApplicationTest {

    static int reached;

    /** A registration whose handler method no longer exists, as a stale Subject_* would be. */
    public static class StaleSubjects {
        public StaleSubjects() throws Throwable {
            SubCollector.getInstance().addSubject("Test.start", new MqSubjectHolder(false, Handler.class,
                    Handler.class.getMethod("renamed"), "", ""));
        }
    }

    public static class GoodSubjects {
        public GoodSubjects() throws Throwable {
            SubCollector.getInstance().addSubject("Test.start", new MqSubjectHolder(false, Handler.class,
                    Handler.class.getMethod("onStart"), "", ""));
        }
    }

    public static class Handler {
        public void onStart() {
            reached++;
        }
    }

    @Test
    public void failingSubjectClassDoesNotStopTheOthers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MsgSealApplication);

        MsgSealApplication.registerSubjects(new String[]{
                StaleSubjects.class.getName(), "com.prinoren.mq.subjects.Subject_missing", GoodSubjects.class.getName()});
        SubCollector.getInstance().post("Test.start");

        assertEquals(1, reached);
    }
}
