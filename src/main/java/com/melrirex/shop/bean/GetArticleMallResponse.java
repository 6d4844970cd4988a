/*
 * Holds one page of mall articles: a flag telling whether more pages follow, and a list of
 * entries, each with title, image URL and link URL exposed through getters only.
 */
package com.melrirex.shop.bean;

import java.util.List;

/**
 * 商城文章分页：hasNextPage 为 false 时是最后一页
 */
public class GetArticleMallResponse {

	private boolean hasNextPage;
	private List<ListBean> list;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	public static class ListBean {
		private String title;
		private String imgUrl;
		private String linkUrl;

		public String getTitle() {
			return title;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}
	}
}
