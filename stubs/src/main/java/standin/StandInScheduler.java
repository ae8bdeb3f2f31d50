// Stand-in server part: the scheduler. A main thread ticks every 50 ms and runs the synchronous
// tasks that are due; asynchronous tasks run on a pool once due.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final List<Task> queue = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private volatile long currentTick = 0;
    private volatile Thread mainThread;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(runnable -> {
        mainThread = new Thread(runnable, "Server thread");
        mainThread.setDaemon(true);
        return mainThread;
    });
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async thread");
        thread.setDaemon(true);
        return thread;
    });

    StandInScheduler() {
        main.scheduleAtFixedRate(this::tick, 50, 50, TimeUnit.MILLISECONDS);
    }

    private class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final long period;
        final boolean sync;
        volatile long next;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, long period, boolean sync) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.sync = sync;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (queue) {
            queue.removeIf(task -> task.cancelled);
            for (Task task : queue) {
                if (task.next <= currentTick) {
                    due.add(task);
                }
            }
            queue.removeAll(due);
        }
        due.sort(Comparator.comparingInt(task -> task.id));
        due.forEach(this::run);
    }

    private void run(Task task) {
        if (task.cancelled) {
            return;
        }
        if (task.sync) {
            execute(task);
        } else {
            asyncRunning.incrementAndGet();
            async.execute(() -> {
                execute(task);
                asyncRunning.decrementAndGet();
            });
        }
    }

    private void execute(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable ex) {
            System.out.println("Task #" + task.id + " for " + task.owner.getName() + " generated an exception");
            ex.printStackTrace(System.out);
        }
        // The next run is counted from when this run ends, so a slow asynchronous timer drifts;
        // Bukkit counts the period from when each run starts, so runs may overlap.
        if (task.period > 0 && !task.cancelled) {
            queue(task, task.period);
        }
    }

    private void queue(Task task, long delay) {
        task.next = currentTick + Math.max(1, delay);
        synchronized (queue) {
            queue.add(task);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        // Nothing checks that the plugin is enabled, while Bukkit throws
        // IllegalPluginAccessException when a disabled plugin schedules a task.
        Task task = new Task(plugin, runnable, period, sync);
        // An asynchronous task with no delay starts at once here, while Bukkit's scheduler starts
        // it only when the next tick is processed.
        if (!sync && delay <= 0) {
            run(task);
        } else {
            queue(task, delay);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, true);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, false);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period also repeats every tick here, while Bukkit runs a task with a negative
        // period only once.
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    /** Runs the action on the main thread and waits for it. */
    <T> T sync(Callable<T> action) {
        if (Thread.currentThread() == mainThread) {
            try {
                return action.call();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        try {
            return main.submit(action).get();
        } catch (ExecutionException ex) {
            throw new IllegalStateException(ex.getCause());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Lets the given ticks pass, then waits (10 s at most) until no asynchronous task runs and no
     * task is due in the next tick.
     */
    void await(long ticks) {
        long target = currentTick + ticks;
        long deadline = System.currentTimeMillis() + ticks * 50 + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Checked on the main thread, between two ticks, so no due task is half taken.
            boolean busy = currentTick < target || sync(() -> {
                synchronized (queue) {
                    return asyncRunning.get() > 0 || queue.stream().anyMatch(task -> !task.cancelled && task.next <= currentTick + 1);
                }
            });
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }
}
