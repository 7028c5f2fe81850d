package com.elvator.accessibility;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericTaskItem extends SingleTask {

    /**
     * Serialization filter that drops fields still at their default values, so -1 flags, the
     * MAX_VALUE error index, false executeWhileTrue and empty lists are left out of the JSON;
     * objects of any other type are left out entirely.
     */
    public static final PropertyFilter JSON_FILTER = new PropertyFilter() {
        public boolean apply(Object object, String attrName, Object attrValue) {
            if (object instanceof GenericTaskItem) {
                GenericTaskItem taskItem = (GenericTaskItem) object;
                if (TextUtils.equals(attrName, "executeWhileErrorIndexMin")) {
                    return taskItem.executeWhileErrorIndexMin != Integer.MAX_VALUE;
                } else if (TextUtils.equals(attrName, "categories")) {
                    return !taskItem.categories.isEmpty();
                } else if (TextUtils.equals(attrName, "flags")) {
                    return taskItem.flags != -1;
                } else if (TextUtils.equals(attrName, "executeWhileTrue")) {
                    return taskItem.executeWhileTrue;
                } else if (TextUtils.equals(attrName, "thenItems")) {
                    return !taskItem.thenItems.isEmpty();
                } else if (TextUtils.equals(attrName, "elseItems")) {
                    return !taskItem.elseItems.isEmpty();
                }
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Static and shared by every instance, so it is not part of any one task's state.
     */
    public static int DOWNLOAD_DMAPP_CONTENT_LEN = 0;
    public static int DOWNLOAD_DMAPP_DONE_LEN = 0;

    /**
     * Each factory sets a delay that TaskRunner waits after the task runs before starting the next
     * one; here it is 500 ms.
     */
    public static GenericTaskItem back() {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.globalActionBack);
        taskItem.setDelayAfterRun(500);
        return taskItem;
    }

    /**
     * Without an index path: the same conditional click as the overload below, with no path.
     */
    public static GenericTaskItem clickNodeIfExists(String nodeJson) {
        return clickNodeIfExists(nodeJson, new int[0]);
    }

    /**
     * Wraps the click in an ifThenElse whose condition is an existence check on the same node
     * JSON; there is no else branch.
     */
    public static GenericTaskItem clickNodeIfExists(String nodeJson, int... indexPath) {
        GenericTaskItem condItem = judgeNodeExist(nodeJson);
        List<GenericTaskItem> thenItems = new ArrayList<>();
        thenItems.add(clickNode(nodeJson, indexPath));
        return ifThenElse(condItem, thenItems, null);
    }

    /**
     * The parent is marked as scrollable with Integer.MAX_VALUE, so scrollNode and
     * containsScrollNode find it. The child becomes the leaf that keyNode returns.
     */
    public static GenericTaskItem clickNode(String parentJson, String childJson, int... indexPath) {
        CmdNode parentNode = JSON.parseObject(parentJson, CmdNode.class);
        parentNode.setChildCount(Integer.MAX_VALUE);
        CmdNode childNode = JSON.parseObject(childJson, CmdNode.class);
        parentNode.AddChild(childNode);
        return clickNode(JSON.toJSONString(parentNode), null, null, true, indexPath);
    }

    public static GenericTaskItem clickNode(String nodeJson, int... indexPath) {
        return clickNode(nodeJson, null, null, true, indexPath);
    }

    /**
     * indexPath goes to the condition, while clickIndexPath becomes the click action's parameters,
     * for example {0, 2} serialized as a list. isThen chooses whether the click runs when the
     * condition holds or when it fails.
     */
    public static GenericTaskItem clickNode(String nodeJson, Map<IfCluster, String> ifClusters, int[] indexPath, boolean isThen,
                                            int... clickIndexPath) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.performActionWithNode);
        CmdNode node = JSON.parseObject(nodeJson, CmdNode.class);
        CmdNode keyNode = node.keyNode();
        CmdIfThen ifThen = new CmdIfThen();
        if (indexPath != null) {
            ifThen.setIndexPath(indexPath);
        }
        // Attached to the leaf from keyNode, but the whole tree is serialized, so the parent
        // pattern still limits the match.
        keyNode.setCmdIfThen(ifThen);
        CmdAction clickAction = new CmdAction(ActionType.clickAction);
        if ((clickIndexPath != null) && (clickIndexPath.length > 0)) {
            List<Object> parameters = new ArrayList<>();
            for (int i = 0; i < clickIndexPath.length; i++) {
                parameters.add(clickIndexPath[i]);
            }
            clickAction.setParameters(JSON.toJSONString(parameters));
        }
        if (isThen) {
            ifThen.AddThenAction(clickAction);
        } else {
            ifThen.AddElseAction(clickAction);
        }
        if (ifClusters != null) {
            ifThen.setIfClusters(ifClusters);
        }
        taskItem.setParameter(JSON.toJSONString(node));
        return taskItem;
    }

    public static GenericTaskItem clickSwitch(String nodeJson, int[] indexPath, boolean isThen,
                                              int... clickIndexPath) {
        Map<IfCluster, String> ifClusters = new HashMap<>();
        // Only the key is meaningful here; the empty value carries no condition text.
        ifClusters.put(IfCluster.isChecked, "");
        return clickNode(nodeJson, ifClusters, indexPath, isThen, clickIndexPath);
    }

    public static GenericTaskItem ifThenElse(GenericTaskItem condItem, List<GenericTaskItem> thenItems,
                                             List<GenericTaskItem> elseItems) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.ifThenElse);
        taskItem.setCondItem(condItem);
        taskItem.setDelayAfterRun(500);
        // Null or empty lists are not set, so the default empty lists stay and JSON_FILTER omits
        // them.
        if (thenItems != null && !thenItems.isEmpty()) {
            taskItem.setThenItems(thenItems);
        }
        if (elseItems != null && !elseItems.isEmpty()) {
            taskItem.setElseItems(elseItems);
        }
        return taskItem;
    }

    public static GenericTaskItem installDMApps(String path) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.installDMApps, path);
        taskItem.setDelayAfterRun(500);
        return taskItem;
    }

    /**
     * An empty indexPath is treated like null, so judgeNodeExist passes no path.
     */
    public static GenericTaskItem judgeCondition(String nodeJson, Map<IfCluster, String> ifClusters, int... indexPath) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.judgeCondition);
        CmdNode node = JSON.parseObject(nodeJson, CmdNode.class);
        CmdNode keyNode = node.keyNode();
        CmdIfThen ifThen = new CmdIfThen();
        keyNode.setCmdIfThen(ifThen);
        if (ifClusters != null) {
            ifThen.setIfClusters(ifClusters);
        }
        if (indexPath != null) {
            if (indexPath.length > 0) {
                ifThen.setIndexPath(indexPath);
            }
        }
        taskItem.setParameter(JSON.toJSONString(node));
        return taskItem;
    }

    public static GenericTaskItem judgeNodeExist(String nodeJson) {
        return judgeCondition(nodeJson, null);
    }

    public static GenericTaskItem launchActivity(String action) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.launchActivity);
        taskItem.setAction(action);
        taskItem.setDelayAfterRun(1000);
        return taskItem;
    }

    public static GenericTaskItem launchActivity(
            String className, String pkgName, int flags) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.launchActivity);
        taskItem.setClassName(className);
        taskItem.setPkgName(pkgName);
        taskItem.setFlags(flags);
        taskItem.setDelayAfterRun(1000);
        return taskItem;
    }

    public static GenericTaskItem launchActivity(
            String className, String pkgName, String action, String... categories) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.launchActivity);
        taskItem.setAction(action);
        taskItem.setClassName(className);
        taskItem.setPkgName(pkgName);
        if (categories != null) {
            for (String category : categories) {
                taskItem.addCategory(category);
            }
        }
        taskItem.setDelayAfterRun(1000);
        return taskItem;
    }

    /**
     * The then-branch reuses the raw node JSON without an attached CmdIfThen.
     */
    public static GenericTaskItem performNodeIfExists(String nodeJson) {
        GenericTaskItem condItem = judgeNodeExist(nodeJson);
        List<GenericTaskItem> thenItems = new ArrayList<>();
        thenItems.add(new GenericTaskItem(TaskType.performActionWithNode, nodeJson));
        return ifThenElse(condItem, thenItems, null);
    }

    public static GenericTaskItem scrollBackwardUntil(String nodeJson) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.scrollBackwardUntil);
        taskItem.setParameter(nodeJson);
        taskItem.setDelayAfterRun(500);
        return taskItem;
    }

    /**
     * Unlike clickNode, the action is attached to the root node, not to keyNode.
     */
    public static GenericTaskItem setText(String nodeJson, String text) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.performActionWithNode);
        CmdNode node = JSON.parseObject(nodeJson, CmdNode.class);
        CmdIfThen ifThen = new CmdIfThen();
        node.setCmdIfThen(ifThen);
        CmdAction setTextAction = new CmdAction(ActionType.setText, text);
        ifThen.AddThenAction(setTextAction);
        taskItem.setParameter(JSON.toJSONString(node));
        return taskItem;
    }

    public static GenericTaskItem swipeNode(String nodeJson, float xPercentToScreen, float yPercentToScreen,
                                            int direction) {
        GenericTaskItem taskItem = new GenericTaskItem(TaskType.performActionWithNode);
        CmdNode node = JSON.parseObject(nodeJson, CmdNode.class);
        CmdIfThen ifThen = new CmdIfThen();
        node.setCmdIfThen(ifThen);
        CmdAction slideAction = new CmdAction(ActionType.swipeAction);
        // direction is stored as a float next to the two screen fractions, for example {0.5, 0.8,
        // 1.0}.
        slideAction.setParameters(JSON.toJSONString(new float[]{xPercentToScreen, yPercentToScreen, direction}));
        ifThen.AddThenAction(slideAction);
        taskItem.setParameter(JSON.toJSONString(node));
        taskItem.setDelayAfterRun(600);
        return taskItem;
    }

    public static GenericTaskItem waittingNode(String nodeJson, int msTimeout) {
        GenericTaskItem taskItem = new GenericTaskItem(
                TaskType.waitingForNodeUntilTimeout);
        CmdNode node = JSON.parseObject(nodeJson, CmdNode.class);
        node.setMsTimeout(msTimeout);
        taskItem.setParameter(JSON.toJSONString(node));
        return taskItem;
    }

    public GenericTaskItem() {
    }

    public GenericTaskItem(TaskType taskType) {
        super(taskType);
    }

    public GenericTaskItem(TaskType taskType, String parameter) {
        super(taskType, parameter);
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public void addElseItem(GenericTaskItem elseItem) {
        elseItems.add(elseItem);
    }

    public void addThenItem(GenericTaskItem thenItem) {
        thenItems.add(thenItem);
    }

    /**
     * A negative errorIndex always allows execution. Otherwise execution is allowed only when
     * errorIndex is greater than the minimum. With the default MAX_VALUE, any errorIndex of 0 or
     * more returns false. With a minimum of 3, an errorIndex of 3 is blocked and 4 is allowed.
     */
    public boolean canExecuteWhileError(int errorIndex) {
        if (errorIndex < 0) {
            return true;
        } else if (errorIndex <= executeWhileErrorIndexMin) {
            return false;
        } else {
            return true;
        }
    }

    public String getAction() {
        return action;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getClassName() {
        return className;
    }

    public GenericTaskItem getCondItem() {
        return condItem;
    }

    public List<GenericTaskItem> getElseItems() {
        return elseItems;
    }

    public int getExecuteWhileErrorIndexMin() {
        return executeWhileErrorIndexMin;
    }

    public int getFlags() {
        return flags;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getScheme() {
        return scheme;
    }

    public String getSpeakHint() {
        return speakHint;
    }

    public String getSsp() {
        return ssp;
    }

    public List<GenericTaskItem> getThenItems() {
        return thenItems;
    }

    public boolean isExecuteWhileTrue() {
        return executeWhileTrue;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCondItem(GenericTaskItem condItem) {
        this.condItem = condItem;
    }

    public void setElseItems(List<GenericTaskItem> elseItems) {
        this.elseItems = elseItems;
    }

    public void setExecuteWhileErrorIndexMin(int executeWhileErrorIndexMin) {
        this.executeWhileErrorIndexMin = executeWhileErrorIndexMin;
    }

    public void setExecuteWhileTrue(boolean executeWhileTrue) {
        this.executeWhileTrue = executeWhileTrue;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSpeakHint(String speakHint) {
        this.speakHint = speakHint;
    }

    public void setSsp(String ssp) {
        this.ssp = ssp;
    }

    public void setThenItems(List<GenericTaskItem> thenItems) {
        this.thenItems = thenItems;
    }

    private String action;
    private List<String> categories = new ArrayList<>();
    private String className;
    private String pkgName;
    private int flags = -1;
    private String scheme;
    private String ssp;
    private GenericTaskItem condItem;
    private boolean executeWhileTrue = false;
    private int executeWhileErrorIndexMin = Integer.MAX_VALUE;
    private List<GenericTaskItem> thenItems = new ArrayList<>();
    private List<GenericTaskItem> elseItems = new ArrayList<>();
    private String speakHint;
}
