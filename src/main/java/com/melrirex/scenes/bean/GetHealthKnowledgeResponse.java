/*
 * Data holder for one page of health articles: the items, and a flag for whether a further page
 * exists.
 */
package com.melrirex.scenes.bean;

import java.util.List;

public class GetHealthKnowledgeResponse {

	private boolean hasNextPage;
	private List<HealthBean> list;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public List<HealthBean> getList() {
		return list;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public void setList(List<HealthBean> list) {
		this.list = list;
	}

	/**
	 * One article as listed, with its id and title. The list adapter binds only the title.
	 */
	public static class HealthBean {

		private int id;
		private String title;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
