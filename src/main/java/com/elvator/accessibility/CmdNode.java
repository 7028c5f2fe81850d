package com.elvator.accessibility;

import java.util.ArrayList;
import java.util.List;

/**
 * A node pattern that is matched against the accessibility tree, with optional children that
 * narrow the match and an optional if/then command attached to the node it selects.
 */
public class CmdNode {

    /**
     * index starts at -1, which every other constructor inherits through this() or this(...).
     */
    public CmdNode() {
        index = -1;
    }

    public CmdNode(String className, int childCount) {
        this();
        this.className = className;
        this.childCount = childCount;
    }

    public CmdNode(String className, int childCount, int index) {
        this(className, childCount);
        this.index = index;
    }

    public CmdNode(String className, int childCount, int index, String text) {
        this(className, childCount, index);
        this.text = text;
    }

    public CmdNode(String className, int childCount, int index, String text, String desc) {
        this(className, childCount, index, text);
        this.desc = desc;
    }

    /**
     * Unlike the text overload, this sets text and desc directly; children stays null when no
     * children are passed.
     */
    public CmdNode(String className, int childCount, int index, String text, String desc,
                   CmdNode... children) {
        this(className, childCount, index);
        this.text = text;
        this.desc = desc;
        for (CmdNode node : children) {
            if (this.children == null) {
                this.children = new ArrayList<>();
            }
            this.children.add(node);
        }
    }

    public CmdNode(String className, int childCount, int index, CmdNode... children) {
        this(className, childCount);
        this.index = index;
        for (CmdNode node : children) {
            if (this.children == null) {
                this.children = new ArrayList<>();
            }
            this.children.add(node);
        }
    }

    public CmdNode(String className, int childCount, CmdNode... children) {
        this();
        this.className = className;
        this.childCount = childCount;
        for (CmdNode node : children) {
            if (this.children == null) {
                this.children = new ArrayList<>();
            }
            this.children.add(node);
        }
    }

    public CmdNode AddChild(CmdNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
        return this;
    }

    /**
     * Like AddChild, this creates the list when no child exists yet.
     */
    public CmdNode addChildren(CmdNode[] children) {
        for (CmdNode node : children) {
            if (this.children == null) {
                this.children = new ArrayList<>();
            }
            this.children.add(node);
        }
        return this;
    }

    /**
     * Same rule as addChildren: the list is created when no child exists yet.
     */
    public CmdNode children(CmdNode... childrenNodes) {
        for (CmdNode childrenNode : childrenNodes) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(childrenNode);
        }
        return this;
    }

    public CmdNode click(String key) {
        setCmdIfThen(new CmdIfThen().AddThenAction(new CmdAction(ActionType.clickAction, key)));
        return this;
    }

    /**
     * A childCount of Integer.MAX_VALUE marks a scrollable container; a node without children is
     * never reported, even if it carries that mark.
     */
    public boolean containsScrollNode() {
        if (children == null) {
            return false;
        }

        // This check runs only after the null-children test, so a marked leaf returns false.
        if (childCount == Integer.MAX_VALUE) {
            return true;
        }

        for (CmdNode node : children) {
            if (node.containsScrollNode()) {
                return true;
            }
        }
        return false;
    }

    public CmdNode getChild(int index) {
        // Negative indexes are not rejected here and reach List.get.
        if (children != null && index < children.size()) {
            return children.get(index);
        }
        return null;
    }

    public int getChildCount() {
        return childCount;
    }

    public List<CmdNode> getChildren() {
        return children;
    }

    public String getClassName() {
        return className;
    }

    public CmdIfThen getCmdIfThen() {
        return cmdIfThen;
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }

    public long getMsTimeout() {
        return msTimeout;
    }

    public String getText() {
        return text;
    }

    public String getViewId() {
        return viewId;
    }

    public boolean isMatcheWithEquals() {
        return matcheWithEquals;
    }

    public boolean isNeedTryScroll() {
        return needTryScroll;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
     * Follows the first child at each level down to a leaf; the command is attached to that leaf,
     * so sibling children only constrain the match.
     */
    public CmdNode keyNode() {
        if (children != null && children.size() > 0) {
            return children.get(0).keyNode();
        } else {
            return this;
        }
    }

    /**
     * Returns the first Integer.MAX_VALUE node in depth-first order, or null; like
     * containsScrollNode it skips marked leaves.
     */
    public CmdNode scrollNode() {

        if (children == null) {
            return null;
        }

        if (childCount == Integer.MAX_VALUE) {
            return this;
        }

        for (CmdNode node : children) {
            CmdNode scrollableNode = node.scrollNode();
            if (scrollableNode != null) {
                return scrollableNode;
            }
        }

        return null;
    }

    public CmdNode setChildCount(int childCount) {
        this.childCount = childCount;
        return this;
    }

    public CmdNode setChildren(List<CmdNode> children) {
        this.children = children;
        return this;
    }

    public CmdNode setClassName(String className) {
        this.className = className;
        return this;
    }

    public CmdNode setCmdIfThen(CmdIfThen cmdIfThen) {
        this.cmdIfThen = cmdIfThen;
        return this;
    }

    public CmdNode setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public CmdNode setIndex(int index) {
        this.index = index;
        return this;
    }

    public void setMatcheWithEquals(boolean matcheWithEquals) {
        this.matcheWithEquals = matcheWithEquals;
    }

    public void setMsTimeout(long msTimeout) {
        this.msTimeout = msTimeout;
    }

    public CmdNode setNeedTryScroll(boolean needTryScroll) {
        this.needTryScroll = needTryScroll;
        return this;
    }

    public CmdNode setText(String text) {
        this.text = text;
        return this;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    private CmdIfThen cmdIfThen;
    private boolean matcheWithEquals = false;
    private long msTimeout;
    private String viewId;
    private boolean visibleToUser = false;
    /**
     * 匹配的node的类名
     */
    private String className;
    /**
     * 匹配的node的索引
     */
    private int index = -1;
    /**
     * -1 by default; Integer.MAX_VALUE is used as the scrollable marker.
     */
    private int childCount = -1;
    /**
     * 匹配的node的文字
     */
    private String text;
    /**
     * 匹配的node的内容描述
     */
    private String desc;
    /**
     * 子Node列表
     */
    private List<CmdNode> children;
    private boolean needTryScroll;
}
