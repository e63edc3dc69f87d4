package com.caltevik.heroes.api;

import com.caltevik.heroes.Heroes;

import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;

/**
 * Runs queued tasks on one daemon thread, in the order the queue hands them out. With a
 * DelayQueue a task runs once its delay has passed.
 */
public class BlockingRunner<T extends Runnable> {

    private final BlockingQueue<T> queue;

    public BlockingRunner(BlockingQueue<T> queue) {
        this.queue = queue;
        Thread thread = new Thread(this::runQueue, "Heroes BlockingRunner");
        thread.setDaemon(true);
        thread.start();
    }

    public void queue(T task) {
        queue.add(task);
    }

    /**
     * False when the task is not queued, for example because it was already handed out.
     */
    public boolean remove(T task) {
        return queue.remove(task);
    }

    private void runQueue() {
        while (true) {
            T task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                Heroes.log(Level.SEVERE, "A queued task failed: " + e);
            }
        }
    }
}
