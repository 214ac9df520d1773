/*
 * Tests the external ActiveMQ broker config against a TCP broker that the test starts itself. One
 * test checks the type and the reported destinations. The other builds the config before any
 * broker listens. It then starts, stops and replaces the broker on the same port, and expects an
 * empty list first and then each broker's own destinations. assertNames polls because the
 * destinations arrive asynchronously.
 */
package io.toro.martini.broker.activemq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.martini.broker.BrokerConfig;
import io.toro.martini.broker.BrokerType;
import io.toro.martini.broker.Destination;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

class ExternalActiveMQBrokerConfigTest {

    @Test
    void listsTheDestinationsThatTheBrokerAdvises() throws Exception {
        // Port 0 lets the system pick a free port, and the publishable connect string gives the
        // actual one.
        BrokerService brokerService = startBroker("tcp://127.0.0.1:0", "orders");
        try {
            String url = brokerService.getTransportConnectors().get(0).getPublishableConnectString();
            BrokerConfig config = ActiveMQBrokerConfigs.external(new ActiveMQConnectionFactory(url));
            assertEquals(BrokerType.EXTERNAL, config.getBrokerType());
            // The check covers both the names and their order, queue before topic.
            assertNames(config, "queue://orders", "topic://prices");
        } finally {
            brokerService.stop();
        }
    }

    @Test
    void listsNothingUntilTheBrokerCanBeReachedAgain() throws Exception {
        int port;
        // Reserves a free port and releases it at once, so no broker is listening on it yet.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "tcp://127.0.0.1:" + port;
        BrokerConfig config = ActiveMQBrokerConfigs.external(new ActiveMQConnectionFactory(url));
        // Nothing listens on the port, so the supplier is expected to report no destinations
        // rather than throw.
        assertTrue(config.getStatisticsSupplier().getDestinations().isEmpty());

        // A broker now appears at the same URL the config already uses.
        BrokerService brokerService = startBroker(url, "orders");
        assertNames(config, "queue://orders", "topic://prices");
        brokerService.stop();
        // Same port but a different queue, so the second broker's report can be told apart from
        // the first.
        brokerService = startBroker(url, "invoices");
        try {
            // the connection to the stopped broker has failed: a new one reads the new broker
            assertNames(config, "queue://invoices", "topic://prices");
        } finally {
            brokerService.stop();
        }
    }

    private static BrokerService startBroker(String connector, String queue) throws Exception {
        BrokerService brokerService = new BrokerService();
        // Advisory support keeps its default of on, because the external config learns
        // destinations from the broker's advisories.
        brokerService.setBrokerName("external-test");
        brokerService.setPersistent(false);
        brokerService.setUseJmx(false);
        // The connector URL fixes the host and port, and port 0 lets the broker choose the port.
        brokerService.addConnector(connector);
        brokerService.start();
        String url = brokerService.getTransportConnectors().get(0).getPublishableConnectString();
        // A separate connection sends one message to each destination so that the broker creates
        // both; it is closed before the broker is returned.
        Connection connection = new ActiveMQConnectionFactory(url).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer producer = session.createProducer(null);
        producer.send(session.createTopic("prices"), session.createTextMessage("1.5"));
        producer.send(session.createQueue(queue), session.createTextMessage("order"));
        connection.close();
        return brokerService;
    }

    private static void assertNames(BrokerConfig config, String... expected) throws InterruptedException {
        // Starts empty, which differs from every expected list passed in, so the loop polls at
        // least once.
        List<String> names = List.of();
        // the advisories arrive asynchronously: wait a few seconds at most
        for (int i = 0; i < 50 && !names.equals(List.of(expected)); i++) {
            // Up to 50 rounds of 100 ms, about 5 seconds, ending early once the names match.
            Thread.sleep(100);
            names = config.getStatisticsSupplier().getDestinations().stream()
                    .map(Destination::name)
                    .collect(Collectors.toList());
        }
        // Fails with the last list read if the names never matched.
        assertEquals(List.of(expected), names);
    }

}
