/*
 * Runs Callable tasks on a single-thread executor held by a lazily created singleton. submit
 * blocks the caller until its task finishes and logs the result. submitAndTerminate queues a task
 * and then shuts the executor down. Because a shut-down executor counts as not ready, the next
 * submit builds a fresh one.
 */
package com.dortario.airqualityapp.generalhome.executor;

import com.dortario.airqualityapp.generalhome.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GlobalExecutor {
    private static GlobalExecutor mInstance;
    private ExecutorService executor;

    public static GlobalExecutor getInstance() {
        if (mInstance == null) { mInstance = new GlobalExecutor(); }
        return mInstance;
    }

    public void submit(Callable<String> task){
        if(isNotReady()) executor = Executors.newSingleThreadExecutor();
        start(executor.submit(task));
    }

    public void submitAndTerminate(Callable<String> task){
        if(isNotReady()) executor = Executors.newSingleThreadExecutor();
        executor.submit(task);
        executor.shutdown();
    }

    public void shutdown(){
        if(executor != null)executor.shutdown();
    }

    private boolean isNotReady(){
        return (executor == null || executor.isShutdown());
    }

    /**
     * future.get waits for the task, so the caller blocks; any failure, including an exception
     * thrown by the task, is only printed.
     */
    private static void start(Future<String> future){
        try {
            Logger.d("Horticulture", "BackgroundCall.."+future.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
