/*
 * Holds one region node with a code, name and parent code, plus a typed list of child nodes. The
 * tree is typed only two levels deep: each ChildrenBean holds its own children as a plain Object.
 * Fields whose shape is not fixed are typed Object and kept exactly as given. Neither class
 * implements Serializable, unlike the other response beans in this package.
 */
package com.melrirex.scenes.bean;

import java.util.List;

public class GetReginResponse {
	/**
	 * May be null or empty. The getter returns the stored list itself, not a copy.
	 */
	private List<ChildrenBean> children;
	private String code;
	/**
	 * The Object fields keep whatever value they are given, so callers must check the runtime type
	 * before casting.
	 */
	private Object createTime;
	private int id;
	private Object isEnabled;
	private String name;
	private Object operatorId;
	private Object operatorName;
	/**
	 * Each node carries both its own code and this string; nothing here checks them against each
	 * other.
	 */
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
	 * Static nested, so instances can be created without a GetReginResponse.
	 */
	public static class ChildrenBean {

		/**
		 * Typed as Object, so anything below the second level stays untyped, and reading it needs
		 * an instanceof check and a cast.
		 */
		private Object children;
		private String code;
		private Object createTime;
		private int id;
		private Object isEnabled;
		private String name;
		private Object operatorId;
		private Object operatorName;
		private String parentCode;
		private Object updateTime;


		public Object getChildren() {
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

		public void setChildren(Object children) {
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
	}
}
