/*
 * Immutable record of one broker destination, with its consumers and statistics, built by
 * AutoValue. create starts with both lists empty, and toBuilder copies a destination so that its
 * lists can be replaced.
 */
package io.toro.martini.broker;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

import java.util.List;

@AutoValue
public abstract class Destination {

    public static Destination create(String name) {
        return new AutoValue_Destination.Builder()
                .name(name)
                .consumers(ImmutableList.of())
                .statistics(ImmutableList.of())
                .build();
    }

    public abstract String name();

    public abstract List<Consumer> consumers();

    public abstract List<Statistic> statistics();

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {

        /**
         * Package-private, so code outside this package cannot change the name a builder copied
         * from toBuilder.
         */
        abstract Builder name(String name);

        public abstract Builder consumers(List<Consumer> consumers);

        public abstract Builder statistics(List<Statistic> statistics);

        public abstract Destination build();
    }

}
