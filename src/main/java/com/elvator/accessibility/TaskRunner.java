package com.elvator.accessibility;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its tasks in order on one shared Handler, pausing each task's delay between steps.
 */
public class TaskRunner {
    public int addTask(SingleTask singleTask) {
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        taskList.add(singleTask);
        return taskList.size();
    }

    public void removeAllTasks() {
        if (taskList != null) {
            taskList.clear();
        }
        // The active runner's pending step would read the emptied list, so it is cancelled too.
        if (currentTaskRunner == this) {
            handler.removeCallbacks(runnable);
        }
    }

    public void run() {
        // Removing pending callbacks first means only one runner is active; starting a new one
        // cancels the rest of the previous sequence.
        handler.removeCallbacks(runnable);
        currentTaskRunner = this;
        currentTaskRunner.currentTaskIndex = 0;
        handler.post(runnable);
    }
    /**
     * Created when the class loads, so the class must first be used on a thread that has a Looper.
     */
    static Handler handler = new Handler();
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reads from the runner active at the moment of execution. run() on an empty runner
            // throws here.
            SingleTask task = currentTaskRunner.taskList.get(currentTaskRunner.currentTaskIndex);
            task.run();
            currentTaskRunner.currentTaskIndex++;
            if (currentTaskRunner.currentTaskIndex < currentTaskRunner.taskList.size()) {
                // No callback is posted after the last task.
                handler.postDelayed(runnable, task.getDelayAfterRun());
            }
        }
    };

    private static TaskRunner currentTaskRunner;

    private int currentTaskIndex;

    private List<SingleTask> taskList;
}
