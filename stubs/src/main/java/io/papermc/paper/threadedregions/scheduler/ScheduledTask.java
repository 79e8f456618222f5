// Stand-in of Paper's ScheduledTask (the Folia scheduler path, which the stand-in never takes).
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();

    boolean isCancelled();
}
