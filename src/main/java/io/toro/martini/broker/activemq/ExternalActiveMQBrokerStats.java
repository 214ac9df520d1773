/*
 * Lists a remote ActiveMQ broker's topics and queues through the destination source of a dedicated
 * connection. A memoized supplier creates that connection on the first getDestinations call and
 * reuses it afterwards. If the connection is missing or broken, the supplier is replaced so the
 * next call tries a fresh one, while the current call returns an empty list. Results are
 * deduplicated and ordered by name.
 */
package io.toro.martini.broker.activemq;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import io.toro.martini.broker.BrokerStatisticsSupplier;
import io.toro.martini.broker.Destination;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import org.apache.activemq.EnhancedConnection;
import org.apache.activemq.advisory.DestinationSource;
import org.apache.activemq.pool.PooledConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ExternalActiveMQBrokerStats implements BrokerStatisticsSupplier {

    private static final Logger logger = LoggerFactory.getLogger(ExternalActiveMQBrokerStats.class);

    private final Comparator<Destination> destinationComparator;
    /**
     * Volatile so a supplier replaced after a failure is visible to later calls on other threads.
     */
    private volatile Supplier<EnhancedConnection> connectionSupplier;
    private ConnectionFactory connectionFactory;

    ExternalActiveMQBrokerStats(ConnectionFactory connectionFactory) {
        Preconditions.checkNotNull(connectionFactory, "connectionFactory must be set");
        this.connectionFactory = connectionFactory;
        // The factory is called at most once per supplier, on its first get. That result, even
        // null, is returned by every later get until the field is replaced.
        this.connectionSupplier = Suppliers.memoize(new EnhancedConnectionSupplier());
        this.destinationComparator = Comparator.comparing(Destination::name);
    }

    @Override
    public Collection<Destination> getDestinations() {
        EnhancedConnection connection = connectionSupplier.get();
        // Null means the factory could not connect or gave a connection without destination-source
        // support.
        if (connection == null) {
            // try to connect again on the next call
            connectionSupplier = Suppliers.memoize(new EnhancedConnectionSupplier());
            return ImmutableList.of();
        }
        try {
            // check whether connection is still valid and operational
            if (connection instanceof PooledConnection) {
                // A pooled wrapper with no underlying connection is sent into the same cleanup
                // path as any other JMS failure.
                if (((PooledConnection) connection).getConnection() == null) {
                    throw new JMSException("Connection is null");
                }
            }
            DestinationSource destinationSource = connection.getDestinationSource();
            // start once the destination source listens, else its advisories may be lost
            connection.start();
            // Entries with equal names collapse into one, and iteration follows name order.
            Set<Destination> destinations = new TreeSet<>(destinationComparator);
            destinationSource.getTopics().forEach(topic -> destinations.add(Destination.create(topic.getQualifiedName())));
            destinationSource.getQueues().forEach(queue -> destinations.add(Destination.create(queue.getQualifiedName())));
            return ImmutableSet.copyOf(destinations);
        } catch (JMSException ex) {
            logger.debug("Failed to fetch destination sources", ex);
            // drop the broken connection and connect again on the next call
            EnhancedConnectionSupplier supplier = new EnhancedConnectionSupplier();
            supplier.closeConnection(connection);
            connectionSupplier = Suppliers.memoize(supplier);
        }
        return ImmutableList.of();
    }

    private class EnhancedConnectionSupplier implements Supplier<EnhancedConnection> {

        @Override
        public EnhancedConnection get() {
            // The return inside finally decides the result on every path and also discards any
            // exception other than JMSException from createConnection.
            Connection connection = null;
            try {
                connection = connectionFactory.createConnection();
            } catch (JMSException ex) {
                // cannot establish connection
                logger.debug("Cannot establish connection to broker. Ignoring statistics");
            } finally {
                // keep only connections that support destination sources
                if (connection instanceof EnhancedConnection) {
                    return EnhancedConnection.class.cast(connection);
                }
                // Closes a connection that cannot list destinations. closeConnection ignores null,
                // which covers a failed create.
                closeConnection(connection);
                return null;
            }
        }

        private void closeConnection(Connection connection) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (javax.jms.IllegalStateException ex) {
                    logger.debug("Ignoring Connection state exception - assuming already closed: " + ex);
                } catch (JMSException ex) {
                    logger.debug("Could not close JMS Connection", ex);
                } catch (Throwable ex) {
                    logger.debug("Unexpected exception on closing JMS Connection", ex);
                }
            }
        }
    }
}
