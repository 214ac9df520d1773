/*
 * Tests the embedded ActiveMQ broker config against an in-VM broker that is started fresh for each
 * test. One test sends three messages to two queues and consumes two of them. It then checks the
 * config's type, that the config hands back the same connection factory, and the destinations,
 * consumer and statistics its supplier reports. The other test checks the null-argument errors and
 * that a config without statistics lists nothing.
 */
package io.toro.martini.broker.activemq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Iterables;

import io.toro.martini.broker.BrokerConfig;
import io.toro.martini.broker.BrokerStatisticsSupplier;
import io.toro.martini.broker.BrokerType;
import io.toro.martini.broker.Consumer;
import io.toro.martini.broker.Destination;
import io.toro.martini.broker.Statistic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQMessageConsumer;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmbeddedActiveMQBrokerConfigTest {

    private BrokerService brokerService;
    private ActiveMQConnectionFactory connectionFactory;

    @BeforeEach
    void startBroker() throws Exception {
        brokerService = new BrokerService();
        brokerService.setBrokerName("embedded-test");
        // Non-persistent and without advisories, so the destination list holds only the queues
        // this test creates and nothing is kept between tests.
        brokerService.setPersistent(false);
        brokerService.setUseJmx(false);
        brokerService.setAdvisorySupport(false);
        brokerService.start();
        // create=false makes the vm transport join the broker started above instead of starting
        // its own, so the name in the URL must match the broker name.
        connectionFactory = new ActiveMQConnectionFactory("vm://embedded-test?create=false");
    }

    @AfterEach
    void stopBroker() throws Exception {
        // Runs after every test, so the next test gets a new broker.
        brokerService.stop();
    }

    @Test
    void listsDestinationsWithConsumersAndReadableStatistics() throws Exception {
        // The broker-service overload is the one whose supplier reads destinations from this
        // running broker.
        BrokerConfig config = ActiveMQBrokerConfigs.embedded(connectionFactory, brokerService);
        Connection connection = config.getConnectionFactory().createConnection();
        connection.start();
        // a transacted session: each commit returns once the broker has taken the sends and acks
        Session session = connection.createSession(true, Session.SESSION_TRANSACTED);
        Queue orders = session.createQueue("orders");
        // The producer has no fixed destination: each send names its queue, so one producer serves
        // both queues.
        MessageProducer producer = session.createProducer(null);
        producer.send(orders, session.createTextMessage("short"));
        producer.send(orders, session.createTextMessage("a much longer message body"));
        producer.send(session.createQueue("audit"), session.createTextMessage("audit"));
        session.commit();
        // The cast exposes the consumer id, which the supplier must report unchanged.
        ActiveMQMessageConsumer consumer = (ActiveMQMessageConsumer) session.createConsumer(orders);
        assertNotNull(consumer.receive(5000));
        assertNotNull(consumer.receive(5000));
        // Commits the two receives, so the broker counts both as dequeued before the statistics
        // are read.
        session.commit();

        assertEquals(BrokerType.EMBEDDED, config.getBrokerType());
        assertSame(connectionFactory, config.getConnectionFactory());
        List<Destination> destinations = new ArrayList<>(config.getStatisticsSupplier().getDestinations());
        // Expected in name order, audit before orders, which also makes index 1 the orders queue.
        assertEquals(List.of("queue://audit", "queue://orders"),
                destinations.stream().map(Destination::name).collect(Collectors.toList()));
        Destination ordersDestination = destinations.get(1);
        Consumer ordersConsumer = Iterables.getOnlyElement(ordersDestination.consumers());
        assertEquals(consumer.getConsumerId().toString(), ordersConsumer.id());
        // Both received messages were committed, so this consumer has dequeued exactly 2.
        assertEquals(2, ordersConsumer.dequeueCount());

        // A count statistic reads as its count and its unit, which here is 2 enqueues.
        assertEquals("2 count", statistic(ordersDestination, "enqueues"));
        // Statistics that are not counts fall back to the ActiveMQ statistic's own text: a total
        // followed by its min and max.
        assertTrue(statistic(ordersDestination, "processTime")
                .matches("\\d+ millis \\(min=\\d+ millis, max=\\d+ millis\\)"));
        // Groups 1 to 3 capture the total, min and max byte counts.
        Matcher size = Pattern.compile("(\\d+) bytes \\(min=(\\d+) bytes, max=(\\d+) bytes\\)")
                .matcher(statistic(ordersDestination, "messageSize"));
        assertTrue(size.matches());
        // two messages of different sizes: their total is the smaller plus the larger
        assertEquals(Long.parseLong(size.group(2)) + Long.parseLong(size.group(3)), Long.parseLong(size.group(1)));
        connection.close();
    }

    @Test
    void refusesMissingPartsAndListsNothingWithoutStatistics() {
        // A bare null would make the overload ambiguous, so the cast picks the single-argument
        // factory, and the exact message is checked.
        NullPointerException noConnectionFactory = assertThrows(NullPointerException.class,
                () -> ActiveMQBrokerConfigs.embedded((ActiveMQConnectionFactory) null));
        assertEquals("Connection factory cannot be null", noConnectionFactory.getMessage());
        // The cast selects the supplier overload rather than the broker-service one.
        NullPointerException noStatistics = assertThrows(NullPointerException.class,
                () -> ActiveMQBrokerConfigs.embedded(connectionFactory, (BrokerStatisticsSupplier) null));
        assertEquals("Broker statistics supplier cannot be null", noStatistics.getMessage());

        // The single-argument overload has no statistics source, so its supplier lists no
        // destinations.
        assertTrue(ActiveMQBrokerConfigs.embedded(connectionFactory).getStatisticsSupplier().getDestinations().isEmpty());
    }

    /**
     * Returns the value of the first statistic with this name; orElseThrow fails the test if the
     * destination has none.
     */
    private static String statistic(Destination destination, String name) {
        return destination.statistics().stream()
                .filter(statistic -> statistic.name().equals(name))
                .map(Statistic::value)
                .findFirst()
                .orElseThrow();
    }

}
