/*
 * Holds the JMS connection factory, broker type and statistics supplier for one ActiveMQ broker
 * and returns them through the BrokerConfig getters. All three are null-checked once at
 * construction and never change. The getters are final, so subclasses only choose what to pass in.
 */
package io.toro.martini.broker.activemq;

import com.google.common.base.Preconditions;

import io.toro.martini.broker.BrokerConfig;
import io.toro.martini.broker.BrokerStatisticsSupplier;
import io.toro.martini.broker.BrokerType;

import javax.jms.ConnectionFactory;

class AbstractActiveMQBrokerConfig implements BrokerConfig {

    private final ConnectionFactory connectionFactory;
    private final BrokerType brokerType;
    private final BrokerStatisticsSupplier brokerStatisticsSupplier;

    AbstractActiveMQBrokerConfig(ConnectionFactory connectionFactory,
                                 BrokerType brokerType,
                                 BrokerStatisticsSupplier brokerStatisticsSupplier) {
        // The checks run before any field is set, so a null argument throws NullPointerException
        // and no partly built instance escapes.
        Preconditions.checkNotNull(connectionFactory, "Connection factory cannot be null");
        Preconditions.checkNotNull(brokerType, "Broker type cannot be null");
        Preconditions.checkNotNull(brokerStatisticsSupplier, "Broker statistics supplier cannot be null");
        this.connectionFactory = connectionFactory;
        this.brokerType = brokerType;
        this.brokerStatisticsSupplier = brokerStatisticsSupplier;
    }

    /**
     * Falls back to BrokerStatisticsSupplier.empty(), and the null check still applies to what it
     * returns, so the stored supplier is never null.
     */
    AbstractActiveMQBrokerConfig(ConnectionFactory connectionFactory, BrokerType brokerType) {
        this(connectionFactory, brokerType, BrokerStatisticsSupplier.empty());
    }

    @Override
    public final ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    @Override
    public final BrokerStatisticsSupplier getStatisticsSupplier() {
        return brokerStatisticsSupplier;
    }

    @Override
    public final BrokerType getBrokerType() {
        return brokerType;
    }

}
