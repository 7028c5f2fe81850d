package com.elvator.accessibility;

/**
 * 对节点执行的动作类型
 */
public enum ActionType {
    clickAction, setText, swipeAction
}
