/*
 * Holds one page of a micro-video listing: five int paging counters and a list of Result records.
 * Each Result describes one video through its identifiers, names, textbook placement, counters,
 * flags and student lists. Every member is a field with a plain getter and setter, so the class
 * computes nothing and each value is whatever filled the object set. The outer class and the inner
 * Result both implement Serializable, and a serialized Result carries its enclosing page object
 * with it.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MoreMicroVideoPage implements Serializable{
	
	/**
	 * pageShow, totalPage, totalCount, start and nowPage default to 0 and are never derived from
	 * one another. For 23 items shown 10 per page, a caller must set totalPage to 3 itself.
	 */
	private int pageShow;
	
	private int totalPage;
	
	private int totalCount;
	
	private int start;
	
	private int nowPage;
	
	/**
	 * The getter returns this list itself, not a copy. The field is null until setResult is
	 * called.
	 */
	private List<Result> result;

	public int getPageShow() {
		return pageShow;
	}

	public void setPageShow(int pageShow) {
		this.pageShow = pageShow;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getNowPage() {
		return nowPage;
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	public List<Result> getResult() {
		return result;
	}

	public void setResult(List<Result> result) {
		this.result = result;
	}
	
	/**
	 * Result is an inner class, so each instance is bound to an enclosing MoreMicroVideoPage and
	 * is created through one, as in page.new Result().
	 */
	public class Result implements Serializable{
		/**
		 * The boolean accessors getCollected, getLiked and getAvailable use the get prefix rather
		 * than is. All three booleans default to false.
		 */
		private boolean collected;
		
		private boolean liked;
		
		private boolean available;
		
		private String versionId;
		
		/**
		 * createdAtStr and createdAt are separate fields, and setting one leaves the other
		 * unchanged. A caller that needs both in step must set both.
		 */
		private String createdAtStr;
		
		/**
		 * checked and areaChecked are ints while checkStatus is a String, and the class ties none
		 * of them together.
		 */
		private int areaChecked;
		
		private String subjectId;
		
		private String id;
		
		private String gradeId;
		
		private String description;
		
		private String name;

		/**
		 * likeCount, collectionCount and playCount are ints that default to 0, and nothing here
		 * increments them. liked and collected are not tied to likeCount or collectionCount.
		 */
		private int likeCount;

		/**
		 * selfFlag, schoolFlag and areaFlag are Strings, not booleans, and are stored exactly as
		 * set.
		 */
		private String selfFlag;
		
		private String subjectName;
		
		private int checked;
		
		private int collectionCount;

		private String schoolFlag;
		
		private String gradeName;
		
		private String url;
		
		private String schoolId;
		
		private String coverUrl;
		
		private String areaFlag;
		
		private String textbookMenuTerm;
		
		private String duobangVideoUUID;
		
		private String uploaderName;
		
		private String textbookMenuUnit;
		
		private String schoolName;
		
		private String versionName;
		
		private String textbookMenuId;
		
		private String uploaderId;
		
		private String textbookMenuCourse;
		
		private int playCount;
		
		private String textbookId;
		
		/**
		 * createdAt is a mutable Date held and returned by reference, so changes to the returned
		 * object alter this record.
		 */
		private Date createdAt;
		
		/**
		 * This field and its accessors spell the property textBookMenuName with a capital B,
		 * unlike the textbookMenu fields. Name-based mapping must use that exact spelling.
		 */
		private String textBookMenuName;
		
		/**
		 * studiedStu and notStudiedStu are stored and returned by reference. Nothing keeps them
		 * disjoint or checks them against any count.
		 */
		private List<String> studiedStu;
		
		private List<String> notStudiedStu;
		
		private String checkStatus;

		public void setId(String id){
			this.id = id;
		}
		public String getId(){
			return id;
		}
		public void setName(String name){
			this.name = name;
		}
		public String getName(){
			return name;
		}
		public void setUrl(String url){
			this.url = url;
		}
		public String getUrl(){
			return url;
		}
		public void setUploaderId(String uploaderId){
			this.uploaderId = uploaderId;
		}
		public String getUploaderId(){
			return uploaderId;
		}
		public void setCreatedAt(Date createdAt){
			this.createdAt = createdAt;
		}
		public Date getCreatedAt(){
			return createdAt;
		}
		public void setCoverUrl(String coverUrl){
			this.coverUrl = coverUrl;
		}
		public String getCoverUrl(){
			return coverUrl;
		}
		public void setSubjectId(String subjectId){
			this.subjectId = subjectId;
		}
		public String getSubjectId(){
			return subjectId;
		}
		public void setGradeId(String gradeId){
			this.gradeId = gradeId;
		}
		public String getGradeId(){
			return gradeId;
		}
		public void setTextbookMenuId(String textbookMenuId){
			this.textbookMenuId = textbookMenuId;
		}
		public String getTextbookMenuId(){
			return textbookMenuId;
		}
		public void setChecked(int checked){
			this.checked = checked;
		}
		public int getChecked(){
			return checked;
		}
		public void setAreaChecked(int areaChecked){
			this.areaChecked = areaChecked;
		}
		public int getAreaChecked(){
			return areaChecked;
		}
		public void setAvailable(boolean available){
			this.available = available;
		}
		public boolean getAvailable(){
			return available;
		}
		public void setPlayCount(int playCount){
			this.playCount = playCount;
		}
		public int getPlayCount(){
			return playCount;
		}
		public void setDescription(String description){
			this.description = description;
		}
		public String getDescription(){
			return description;
		}
		public void setUploaderName(String uploaderName){
			this.uploaderName = uploaderName;
		}
		public String getUploaderName(){
			return uploaderName;
		}
		public void setSubjectName(String subjectName){
			this.subjectName = subjectName;
		}
		public String getSubjectName(){
			return subjectName;
		}
		public void setGradeName(String gradeName){
			this.gradeName = gradeName;
		}
		public String getGradeName(){
			return gradeName;
		}
		public void setTextbookMenuTerm(String textbookMenuTerm){
			this.textbookMenuTerm = textbookMenuTerm;
		}
		public String getTextbookMenuTerm(){
			return textbookMenuTerm;
		}
		public void setTextbookMenuUnit(String textbookMenuUnit){
			this.textbookMenuUnit = textbookMenuUnit;
		}
		public String getTextbookMenuUnit(){
			return textbookMenuUnit;
		}
		public void setTextbookMenuCourse(String textbookMenuCourse){
			this.textbookMenuCourse = textbookMenuCourse;
		}
		public String getTextbookMenuCourse(){
			return textbookMenuCourse;
		}
		public void setTextbookId(String textbookId){
			this.textbookId = textbookId;
		}
		public String getTextbookId(){
			return textbookId;
		}
		public void setLikeCount(int likeCount){
			this.likeCount = likeCount;
		}
		public int getLikeCount(){
			return likeCount;
		}
		public void setCollectionCount(int collectionCount){
			this.collectionCount = collectionCount;
		}
		public int getCollectionCount(){
			return collectionCount;
		}
		public void setLiked(boolean liked){
			this.liked = liked;
		}
		public boolean getLiked(){
			return liked;
		}
		public void setCollected(boolean collected){
			this.collected = collected;
		}
		public boolean getCollected(){
			return collected;
		}
		public void setSchoolName(String schoolName){
			this.schoolName = schoolName;
		}
		public String getSchoolName(){
			return schoolName;
		}
		public void setSelfFlag(String selfFlag){
			this.selfFlag = selfFlag;
		}
		public String getSelfFlag(){
			return selfFlag;
		}
		public void setSchoolFlag(String schoolFlag){
			this.schoolFlag = schoolFlag;
		}
		public String getSchoolFlag(){
			return schoolFlag;
		}
		public void setAreaFlag(String areaFlag){
			this.areaFlag = areaFlag;
		}
		public String getAreaFlag(){
			return areaFlag;
		}
		public void setSchoolId(String schoolId){
			this.schoolId = schoolId;
		}
		public String getSchoolId(){
			return schoolId;
		}
		public void setDuobangVideoUUID(String duobangVideoUUID){
			this.duobangVideoUUID = duobangVideoUUID;
		}
		public String getDuobangVideoUUID(){
			return duobangVideoUUID;
		}
		public void setVersionId(String versionId){
			this.versionId = versionId;
		}
		public String getVersionId(){
			return versionId;
		}
		public void setVersionName(String versionName){
			this.versionName = versionName;
		}
		public String getVersionName(){
			return versionName;
		}
		public void setCreatedAtStr(String createdAtStr){
			this.createdAtStr = createdAtStr;
		}
		public String getCreatedAtStr(){
			return createdAtStr;
		}
		public void setStudiedStu(List<String> studiedStu){
			this.studiedStu = studiedStu;
		}
		public List<String> getStudiedStu(){
			return studiedStu;
		}
		public void setNotStudiedStu(List<String> notStudiedStu){
			this.notStudiedStu = notStudiedStu;
		}
		public List<String> getNotStudiedStu(){
			return notStudiedStu;
		}
		public void setCheckStatus(String checkStatus){
			this.checkStatus = checkStatus;
		}
		public String getCheckStatus(){
			return checkStatus;
		}
		public void setTextBookMenuName(String textBookMenuName){
			this.textBookMenuName = textBookMenuName;
		}
		public String getTextBookMenuName(){
			return textBookMenuName;
		}
	}
	
}
