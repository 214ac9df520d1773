/*
 * Turns a wrapped ActiveMQ statistic into the program's Statistic, keeping its name and
 * description and taking the wrapper's readable text as the value.
 */
package io.toro.martini.broker;

import java.util.function.Function;

public final class ReadableStatisticToStatistic implements Function<ReadableStatistic, Statistic> {

    @Override
    public Statistic apply(ReadableStatistic readableStatistic) {
        org.apache.activemq.management.Statistic delegate = readableStatistic.delegate;
        return Statistic.create(delegate.getName(), delegate.getDescription(), readableStatistic.getReadableValue());
    }

}
