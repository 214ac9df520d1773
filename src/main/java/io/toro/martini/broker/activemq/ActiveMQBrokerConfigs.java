/*
 * Static factory for ActiveMQ broker configs. The embedded overloads build an
 * EmbeddedActiveMQBrokerConfig and the external ones build an ExternalActiveMQBrokerConfig. Each
 * takes a connection factory and, optionally, a broker service or a statistics supplier.
 */
package io.toro.martini.broker.activemq;

import io.toro.martini.broker.BrokerConfig;
import io.toro.martini.broker.BrokerStatisticsSupplier;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * Creates the configs of ActiveMQ brokers
 */
public final class ActiveMQBrokerConfigs {

    /**
     * Private, because the class only holds factory methods.
     */
    private ActiveMQBrokerConfigs() {
    }

    public static BrokerConfig embedded(ActiveMQConnectionFactory connectionFactory, BrokerService brokerService) {
        return new EmbeddedActiveMQBrokerConfig(connectionFactory, brokerService);
    }

    /**
     * The embedded test expects a null supplier here to raise a NullPointerException with its own
     * message.
     */
    public static BrokerConfig embedded(ActiveMQConnectionFactory connectionFactory,
                                        BrokerStatisticsSupplier brokerStatisticsSupplier) {
        return new EmbeddedActiveMQBrokerConfig(connectionFactory, brokerStatisticsSupplier);
    }

    /**
     * Has no statistics source, and the tests expect such a config to list no destinations.
     */
    public static BrokerConfig embedded(ActiveMQConnectionFactory connectionFactory) {
        return new EmbeddedActiveMQBrokerConfig(connectionFactory);
    }

    public static BrokerConfig external(ActiveMQConnectionFactory connectionFactory,
                                        BrokerStatisticsSupplier brokerStatisticsSupplier) {
        return new ExternalActiveMQBrokerConfig(connectionFactory, brokerStatisticsSupplier);
    }

    public static BrokerConfig external(ActiveMQConnectionFactory connectionFactory) {
        return new ExternalActiveMQBrokerConfig(connectionFactory);
    }

}
