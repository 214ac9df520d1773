/*
 * Reads destination, consumer and statistic data straight from an in-process ActiveMQ broker.
 * getDestinations walks the broker's destination map, and toDestination turns each entry into a
 * Destination carrying its consumers and statistics. The results are sorted by name. Time and size
 * statistics are wrapped so their readable value shows total, minimum and maximum with units, and
 * every statistic is then converted by the shared ReadableStatisticToStatistic function.
 */
package io.toro.martini.broker.activemq;

import com.google.common.collect.ImmutableList;

import io.toro.martini.broker.BrokerStatisticsSupplier;
import io.toro.martini.broker.Consumer;
import io.toro.martini.broker.Destination;
import io.toro.martini.broker.ReadableStatistic;
import io.toro.martini.broker.ReadableStatisticToStatistic;
import io.toro.martini.broker.Statistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Subscription;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.management.SizeStatisticImpl;
import org.apache.activemq.management.TimeStatisticImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Statistics fetcher for an in vm broker
 */
final class EmbeddedActiveMQBrokerStats implements BrokerStatisticsSupplier {

    private static final Logger logger = LoggerFactory.getLogger(EmbeddedActiveMQBrokerStats.class);

    private final Function<ReadableStatistic, Statistic> statisticFunction;
    private BrokerService brokerService;

    EmbeddedActiveMQBrokerStats(BrokerService brokerService) {
        this.brokerService = brokerService;
        statisticFunction = new ReadableStatisticToStatistic();
    }

    @Override
    public Collection<Destination> getDestinations() {
        // Any failure while reading the broker, including one while converting a single
        // destination or a null broker service, is logged at debug level. In that case the whole
        // result becomes an empty list, not a partial one.
        try {
            return brokerService.getBroker().getDestinationMap()
                    .entrySet()
                    .stream()
                    .map(e -> toDestination(e.getKey(), e.getValue()))
                    .sorted(Comparator.comparing(Destination::name))
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            logger.debug("Unable to fetch statistics from broker", ex);
        }
        return ImmutableList.of();
    }

    private Destination toDestination(ActiveMQDestination activeMQDestination,
                                      org.apache.activemq.broker.region.Destination regionDestination) {
        // The builder lets consumers and statistics be attached before the Destination is built.
        Destination.Builder dto = Destination.create(activeMQDestination.getQualifiedName()).toBuilder();
        List<Consumer> consumers = new ArrayList<>();
        for (Subscription consumer : regionDestination.getConsumers()) {
            // Each subscription becomes a Consumer keyed by its consumer id text, carrying the
            // number of messages it has dequeued.
            String id = consumer.getConsumerInfo().getConsumerId().toString();
            consumers.add(Consumer.create(id, consumer.getDequeueCounter()));
        }
        dto.consumers(consumers);

        List<Statistic> statistics = Arrays.stream(regionDestination.getDestinationStatistics()
                .getStatistics())
                .map(s -> {
                    // These checks must come before the generic branch, or time and size
                    // statistics would get only the default readable form.
                    if (s instanceof TimeStatisticImpl) {
                        return new TimeStatisticWrapper((TimeStatisticImpl) s);
                    } else if (s instanceof SizeStatisticImpl) {
                        return new SizeStatisticWrapper((SizeStatisticImpl) s);
                    } else {
                        return ReadableStatistic.create(s);
                    }
                })
                .map(statisticFunction)
                .collect(Collectors.toList());

        dto.statistics(statistics);

        return dto.build();
    }

    private static class TimeStatisticWrapper extends ReadableStatistic<TimeStatisticImpl> {
        private TimeStatisticWrapper(TimeStatisticImpl delegate) {
            super(delegate);
        }

        @Override
        public String getReadableValue() {
            // For total 120, min 5 and max 40 with unit ms, this yields "120 ms (min=5 ms, max=40
            // ms)". The 32 is only the builder's starting capacity.
            StringBuilder sb = new StringBuilder(32);
            sb.append(delegate.getTotalTime()).append(" ").append(delegate.getUnit());
            sb.append(" (min=");
            sb.append(delegate.getMinTime()).append(" ").append(delegate.getUnit());
            sb.append(", max=");
            sb.append(delegate.getMaxTime()).append(" ").append(delegate.getUnit());
            sb.append(")");

            return sb.toString();
        }
    }

    private static class SizeStatisticWrapper extends ReadableStatistic<SizeStatisticImpl> {
        private SizeStatisticWrapper(SizeStatisticImpl delegate) {
            super(delegate);
        }

        @Override
        public String getReadableValue() {
            // Same layout with sizes: total 2048, min 64, max 1024 in unit bytes gives "2048 bytes
            // (min=64 bytes, max=1024 bytes)".
            StringBuilder sb = new StringBuilder(32);
            sb.append(delegate.getTotalSize()).append(" ").append(delegate.getUnit());
            sb.append(" (min=");
            sb.append(delegate.getMinSize()).append(" ").append(delegate.getUnit());
            sb.append(", max=");
            sb.append(delegate.getMaxSize()).append(" ").append(delegate.getUnit());
            sb.append(")");

            return sb.toString();
        }
    }

}
