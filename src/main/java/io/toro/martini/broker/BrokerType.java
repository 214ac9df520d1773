/*
 * Which kind of broker a config reports through getBrokerType.
 */
package io.toro.martini.broker;

public enum BrokerType {
    EMBEDDED,
    EXTERNAL
}
