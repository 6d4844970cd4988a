/*
 * Models a three-level tree of named, coded nodes: the top object holds a list of ChildrenBean,
 * each ChildrenBean holds a list of CityChildrenBean, and a CityChildrenBean's own children field
 * is an untyped Object. The levels are joined only by nesting. Nothing here checks that a node's
 * parentCode matches its parent's code or that codes are unique. Several fields are typed Object,
 * so a caller must check or cast them before use.
 */
package com.melrirex.supper.basecommon.bean;

import java.util.List;

/**
 * The root node. It shares its field set with ChildrenBean and differs only in the element type of
 * its children list.
 */
public class GetReginResponse {

    /**
     * May be null when unset. A caller walking the tree should check for null before iterating, at
     * this level and at the next.
     */
    private List<ChildrenBean> children;
    private String code;
    /**
     * Typed Object, like isEnabled, operatorId, operatorName and updateTime. The stored value
     * keeps whatever runtime type it was given, so no date or flag handling is done here.
     */
    private Object createTime;
    /**
     * A primitive int, so a missing id reads as 0.
     */
    private int id;
    private Object isEnabled;
    private String name;
    private Object operatorId;
    private Object operatorName;
    private String parentCode;
    private Object updateTime;

    public List<ChildrenBean> getChildren() {
        return children;
    }


    public String getCode() {
        return code;
    }

    public Object getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public Object getIsEnabled() {
        return isEnabled;
    }

    public String getName() {
        return name;
    }

    public Object getOperatorId() {
        return operatorId;
    }

    public Object getOperatorName() {
        return operatorName;
    }

    public String getParentCode() {
        return parentCode;
    }


    public Object getUpdateTime() {
        return updateTime;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to that
     * list show through getChildren.
     */
    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsEnabled(Object isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperatorId(Object operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(Object operatorName) {
        this.operatorName = operatorName;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The middle level of the tree. It has the same fields as the root, but its children are typed
     * as CityChildrenBean.
     */
    public static class ChildrenBean {

        private List<CityChildrenBean> children;
        private String code;
        private Object createTime;
        private int id;
        private Object isEnabled;
        private String name;
        private Object operatorId;
        private Object operatorName;
        private String parentCode;
        private Object updateTime;

        public List<CityChildrenBean> getChildren() {
            return children;
        }

        public String getCode() {
            return code;
        }

        public Object getCreateTime() {
            return createTime;
        }

        public int getId() {
            return id;
        }

        public Object getIsEnabled() {
            return isEnabled;
        }

        public String getName() {
            return name;
        }

        public Object getOperatorId() {
            return operatorId;
        }

        public Object getOperatorName() {
            return operatorName;
        }

        public String getParentCode() {
            return parentCode;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public void setChildren(List<CityChildrenBean> children) {
            this.children = children;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsEnabled(Object isEnabled) {
            this.isEnabled = isEnabled;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOperatorId(Object operatorId) {
            this.operatorId = operatorId;
        }

        public void setOperatorName(Object operatorName) {
            this.operatorName = operatorName;
        }

        public void setParentCode(String parentCode) {
            this.parentCode = parentCode;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * The lowest typed level. It has a smaller field set with no timestamps or operator
         * fields, and its children are left as Object, so the typed structure stops here.
         */
        public static class CityChildrenBean {

            /**
             * Untyped, so any deeper nesting below this level must be inspected and cast by the
             * caller.
             */
            private Object children;
            private String code;
            private int id;
            private String name;
            private String parentCode;

            public Object getChildren() {
                return children;
            }

            public String getCode() {
                return code;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getParentCode() {
                return parentCode;
            }

            public void setChildren(Object children) {
                this.children = children;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setParentCode(String parentCode) {
                this.parentCode = parentCode;
            }
        }
    }
}
