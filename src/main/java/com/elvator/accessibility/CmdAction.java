package com.elvator.accessibility;

/**
 * 对匹配节点执行的一个动作，parameters为JSON文本
 */
public class CmdAction {
    private ActionType actionType;
    private String key;
    private String parameters;

    public CmdAction() {
    }

    public CmdAction(ActionType actionType) {
        this.actionType = actionType;
    }

    public CmdAction(ActionType actionType, String key) {
        this.actionType = actionType;
        this.key = key;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getKey() {
        return key;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
