package io.toro.martini.broker.example;

import io.toro.martini.broker.BrokerConfig;
import io.toro.martini.broker.Destination;
import io.toro.martini.broker.activemq.ActiveMQBrokerConfigs;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * The README's example: makes a broker config and prints the destinations that its broker reports.
 * With no argument it starts an in-VM broker; with a broker URL it reads that external broker.
 */
public final class BrokerStatisticsExample {

    public static void main(String[] args) throws Exception {
        // A URL argument reads that external broker and exits without starting one.
        if (args.length > 0) {
            BrokerConfig config = ActiveMQBrokerConfigs.external(new ActiveMQConnectionFactory(args[0]));
            // the first call starts listening to the broker's advisories, which arrive shortly after
            config.getStatisticsSupplier().getDestinations();
            // This gives the advisories one second to arrive before printing.
            Thread.sleep(1000);
            print(config);
            System.exit(0); // the statistics supplier keeps its connection to the broker open
        }
        BrokerService brokerService = new BrokerService();
        brokerService.setBrokerName("example");
        brokerService.setPersistent(false);
        brokerService.setUseJmx(false);
        // With advisories off, only example.orders is listed.
        brokerService.setAdvisorySupport(false);
        brokerService.start();
        try {
            BrokerConfig config = ActiveMQBrokerConfigs.embedded(
                    new ActiveMQConnectionFactory("vm://example?create=false"), brokerService);
            Connection connection = config.getConnectionFactory().createConnection();
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = session.createQueue("example.orders");
            // The consumer exists before the send, so it takes the message and is listed with its
            // dequeue count.
            MessageConsumer consumer = session.createConsumer(queue);
            session.createProducer(queue).send(session.createTextMessage("hello"));
            // receive waits up to 5 seconds; if nothing arrives it returns null and getText
            // throws.
            System.out.println("received: " + ((TextMessage) consumer.receive(5000)).getText());
            // This prints while the connection is still open, so the consumer is still attached.
            print(config);
            connection.close();
        } finally {
            brokerService.stop();
        }
    }

    private static void print(BrokerConfig config) {
        System.out.println("broker type: " + config.getBrokerType());
        for (Destination destination : config.getStatisticsSupplier().getDestinations()) {
            System.out.println(destination.name());
            destination.consumers().forEach(consumer ->
                    System.out.println("  consumer " + consumer.id() + ", dequeued " + consumer.dequeueCount()));
            destination.statistics().forEach(statistic ->
                    System.out.println("  " + statistic.name() + ": " + statistic.value()));
        }
    }

}
