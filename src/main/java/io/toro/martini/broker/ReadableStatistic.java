package io.toro.martini.broker;

import org.apache.activemq.management.CountStatistic;
import org.apache.activemq.management.Statistic;

/**
 * Wraps an ActiveMQ statistic and reads its value as text
 */
public abstract class ReadableStatistic<T extends Statistic> {

    /**
     * ReadableStatisticToStatistic also reads this statistic's name and description.
     */
    protected final T delegate;

    protected ReadableStatistic(T delegate) {
        this.delegate = delegate;
    }

    public abstract String getReadableValue();

    /**
     * Reads a count statistic as its count and unit, any other statistic as its own text
     */
    public static ReadableStatistic<Statistic> create(Statistic statistic) {
        return new ReadableStatistic<Statistic>(statistic) {
            @Override
            public String getReadableValue() {
                if (delegate instanceof CountStatistic) {
                    // A count reads as its count, a space and its unit, e.g. "2 count".
                    return ((CountStatistic) delegate).getCount() + " " + delegate.getUnit();
                }
                // Any other kind, such as a time or size statistic, reads as its own text.
                return String.valueOf(delegate);
            }
        };
    }

}
