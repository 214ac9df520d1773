package io.toro.martini.broker;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Lists the broker's destinations, each with its consumers and statistics.
 */
public interface BrokerStatisticsSupplier {

    Collection<Destination> getDestinations();

    /**
     * A supplier for brokers whose statistics are not available: it lists no destinations
     */
    static BrokerStatisticsSupplier empty() {
        return ImmutableList::of;
    }

}
