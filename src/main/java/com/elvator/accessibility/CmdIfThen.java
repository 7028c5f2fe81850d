package com.elvator.accessibility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 节点上的条件分支：条件成立时执行thenActions，否则执行elseActions
 */
public class CmdIfThen {
    private int[] indexPath;
    private Map<IfCluster, String> ifClusters;
    private List<CmdAction> thenActions = new ArrayList<>();
    private List<CmdAction> elseActions = new ArrayList<>();

    public CmdIfThen AddThenAction(CmdAction action) {
        thenActions.add(action);
        return this;
    }

    public CmdIfThen AddElseAction(CmdAction action) {
        elseActions.add(action);
        return this;
    }

    public int[] getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(int[] indexPath) {
        this.indexPath = indexPath;
    }

    public Map<IfCluster, String> getIfClusters() {
        return ifClusters;
    }

    public void setIfClusters(Map<IfCluster, String> ifClusters) {
        this.ifClusters = ifClusters;
    }

    public List<CmdAction> getThenActions() {
        return thenActions;
    }

    public List<CmdAction> getElseActions() {
        return elseActions;
    }
}
