/*
 * Checks that RxBus delivers only events of the subscribed type, in the order sent, and stops
 * delivering once the subscription is unsubscribed.
 */
package com.syvero.toon.scan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class RxBusTest {

    @Test
    public void subscribersGetOnlyEventsOfTheirTypeUntilTheyUnsubscribe() {
        final List<String> strings = new ArrayList<>();
        Subscription subscription = RxBus.getInstance().toObservable(String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                strings.add(s);
            }
        });
        RxBus.getInstance().send("close_session_activity");
        // An Integer event is not delivered to a String subscriber.
        RxBus.getInstance().send(42);
        RxBus.getInstance().send("refresh_vcf");
        subscription.unsubscribe();
        // Sent after unsubscribe, so it must not arrive.
        RxBus.getInstance().send("after");
        assertEquals(Arrays.asList("close_session_activity", "refresh_vcf"), strings);
    }
}
