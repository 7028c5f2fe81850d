package com.elvator.accessibility;

import app.auto.task.TaskCodec;

import com.elvator.common.SpeechManager;

/**
 * 交给屏幕阅读器执行的单个任务
 */
public class SingleTask {
    private TaskType taskType;
    private String parameter;
    private long delayAfterRun;

    public SingleTask() {
    }

    public SingleTask(TaskType taskType) {
        this.taskType = taskType;
    }

    public SingleTask(TaskType taskType, String parameter) {
        this.taskType = taskType;
        this.parameter = parameter;
    }

    /**
     * 将任务编码后交给屏幕阅读器执行
     */
    public void run() {
        SpeechManager.getInstance().speakWithCallback(TaskCodec.encode(this), null);
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public long getDelayAfterRun() {
        return delayAfterRun;
    }

    public void setDelayAfterRun(long delayAfterRun) {
        this.delayAfterRun = delayAfterRun;
    }
}
