/*
 * Serializable container for three separate lists that all use the element type NewestMicroVideos.
 * The lists are stored and returned by reference, with no copying.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.List;

public class MBestPad implements Serializable{
	/**
	 * Each list is null until its setter runs. The lists are independent, so one item object can
	 * appear in more than one of them.
	 */
	private List<NewestMicroVideos> newestMicroVideos;//最新
	private List<NewestMicroVideos> recommendedMicroVideos;//本校推荐
	private List<NewestMicroVideos> popularMicroVideos;//最热门
	public List<NewestMicroVideos> getNewestMicroVideos() {
		return newestMicroVideos;
	}
	public void setNewestMicroVideos(List<NewestMicroVideos> newestMicroVideos) {
		this.newestMicroVideos = newestMicroVideos;
	}
	public List<NewestMicroVideos> getRecommendedMicroVideos() {
		return recommendedMicroVideos;
	}
	public void setRecommendedMicroVideos(List<NewestMicroVideos> recommendedMicroVideos) {
		this.recommendedMicroVideos = recommendedMicroVideos;
	}
	public List<NewestMicroVideos> getPopularMicroVideos() {
		return popularMicroVideos;
	}
	public void setPopularMicroVideos(List<NewestMicroVideos> popularMicroVideos) {
		this.popularMicroVideos = popularMicroVideos;
	}
	
}
