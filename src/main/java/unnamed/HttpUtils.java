package unnamed;

import java.util.concurrent.TimeUnit;

public class HttpUtils {
    /** The duration in milliseconds, as a timeout setting takes it. */
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        long millis = unit.toMillis(duration);
        if (duration < 0 || millis > Integer.MAX_VALUE)
            throw new IllegalArgumentException(name + " out of range");
        return (int) millis;
    }
}
