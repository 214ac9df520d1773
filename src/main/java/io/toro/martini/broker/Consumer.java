/*
 * Immutable value for one consumer of a destination: its identifier and how many messages it has
 * dequeued.
 */
package io.toro.martini.broker;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Consumer {

    public static Consumer create(String id, long dequeueCount) {
        return new AutoValue_Consumer(id, dequeueCount);
    }

    public abstract String id();

    public abstract long dequeueCount();

}
