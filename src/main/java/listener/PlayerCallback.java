package listener;

import java.util.concurrent.atomic.AtomicInteger;

// What the player screen's handlers call back on it.
public interface PlayerCallback {
    void preparePlayer();

    void decreaseSpeed(AtomicInteger speed);

    void increaseSpeed(AtomicInteger speed);
}
