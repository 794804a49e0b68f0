/*
 * Its constructor registers nothing with SubCollector and does nothing else.
 */
package com.prinoren.mq.subjects;

public final class Topic_eac74fa9e713 {

    public Topic_eac74fa9e713() throws Throwable {
    }
}
