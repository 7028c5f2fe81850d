package com.elvator.accessibility;

/**
 * 屏幕阅读器可执行的任务类型
 */
public enum TaskType {
    globalActionBack, scrollBackwardUntil, performActionWithNode, ifThenElse, installDMApps, judgeCondition,
    launchActivity, waitingForNodeUntilTimeout
}
