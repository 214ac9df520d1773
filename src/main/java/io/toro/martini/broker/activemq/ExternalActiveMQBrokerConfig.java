/*
 * Builds configs tagged as an external broker. Without a given supplier, statistics come from a
 * separate connection opened lazily from the same factory the config exposes.
 */
package io.toro.martini.broker.activemq;

import io.toro.martini.broker.BrokerStatisticsSupplier;
import io.toro.martini.broker.BrokerType;

import org.apache.activemq.ActiveMQConnectionFactory;

final class ExternalActiveMQBrokerConfig extends AbstractActiveMQBrokerConfig {

    ExternalActiveMQBrokerConfig(ActiveMQConnectionFactory connectionFactory,
                            BrokerStatisticsSupplier brokerStatisticsSupplier) {
        super(connectionFactory, BrokerType.EXTERNAL, brokerStatisticsSupplier);
    }

    ExternalActiveMQBrokerConfig(ActiveMQConnectionFactory connectionFactory) {
        this(connectionFactory, new ExternalActiveMQBrokerStats(connectionFactory));
    }
}
