/*
 * Describes a message broker: its JMS connection factory, destination statistics and type.
 */
package io.toro.martini.broker;

import javax.jms.ConnectionFactory;

public interface BrokerConfig {

    ConnectionFactory getConnectionFactory();

    BrokerStatisticsSupplier getStatisticsSupplier();

    BrokerType getBrokerType();

}
