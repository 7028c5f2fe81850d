package com.elvator.accessibility;

/**
 * 节点条件，作为条件表的键
 */
public enum IfCluster {
    isChecked
}
