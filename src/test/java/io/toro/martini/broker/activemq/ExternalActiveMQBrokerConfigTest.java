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
        BrokerService brokerService = new BrokerService();
        brokerService.setBrokerName("external-test");
        brokerService.setPersistent(false);
        brokerService.setUseJmx(false);
        brokerService.addConnector("tcp://127.0.0.1:0");
        brokerService.start();
        try {
            String url = brokerService.getTransportConnectors().get(0).getPublishableConnectString();
            Connection connection = new ActiveMQConnectionFactory(url).createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(null);
            producer.send(session.createTopic("prices"), session.createTextMessage("1.5"));
            producer.send(session.createQueue("orders"), session.createTextMessage("order"));
            connection.close();

            BrokerConfig config = ActiveMQBrokerConfigs.external(new ActiveMQConnectionFactory(url));
            assertEquals(BrokerType.EXTERNAL, config.getBrokerType());
            List<String> names = List.of();
            // the advisories arrive asynchronously: wait a few seconds at most
            for (int i = 0; i < 50 && names.size() < 2; i++) {
                names = config.getStatisticsSupplier().getDestinations().stream()
                        .map(Destination::name)
                        .collect(Collectors.toList());
                Thread.sleep(100);
            }
            assertEquals(List.of("queue://orders", "topic://prices"), names);
        } finally {
            brokerService.stop();
        }
    }

    @Test
    void listsNothingWhenTheBrokerCannotBeReached() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BrokerConfig config = ActiveMQBrokerConfigs.external(new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port));
        assertTrue(config.getStatisticsSupplier().getDestinations().isEmpty());
    }

}
