package free.vpn.proxy.secure.utils;

/**
 * Called by App's timer every 10 seconds, on the timer's thread.
 */
public interface TimerTickListener {
    void onTimerTick();
}
