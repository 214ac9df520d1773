package io.toro.martini.broker;

import com.google.auto.value.AutoValue;

/**
 * A broker statistic as the rest of the program reads it
 */
@AutoValue
public abstract class Statistic {

    public static Statistic create(String name, String description, String value) {
        return new AutoValue_Statistic(name, description, value);
    }

    public abstract String name();

    public abstract String description();

    /**
     * Already text, e.g. "2 count", so readers need no ActiveMQ types.
     */
    public abstract String value();

}
