/*
 * Builds configs tagged as an embedded broker. The constructors differ only in where statistics
 * come from: live reads from a BrokerService, a caller's supplier, or the parent's empty default.
 */
package io.toro.martini.broker.activemq;

import io.toro.martini.broker.BrokerStatisticsSupplier;
import io.toro.martini.broker.BrokerType;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

final class EmbeddedActiveMQBrokerConfig extends AbstractActiveMQBrokerConfig {

    EmbeddedActiveMQBrokerConfig(ActiveMQConnectionFactory connectionFactory, BrokerService brokerService) {
        // Wraps the broker service so each statistics request reads the broker's current
        // destination map.
        super(connectionFactory, BrokerType.EMBEDDED, new EmbeddedActiveMQBrokerStats(brokerService));
    }

    EmbeddedActiveMQBrokerConfig(ActiveMQConnectionFactory connectionFactory,
                            BrokerStatisticsSupplier brokerStatisticsSupplier) {
        super(connectionFactory, BrokerType.EMBEDDED, brokerStatisticsSupplier);
    }

    EmbeddedActiveMQBrokerConfig(ActiveMQConnectionFactory connectionFactory) {
        super(connectionFactory, BrokerType.EMBEDDED);
    }

}
