/*
 * Holds one page of a paged list result: six int counters describing the page and the whole result
 * set, plus a list of PageData records for the items on the page. Every member is a plain field
 * with a getter and setter. The object stores only what a caller or mapper writes into it, and no
 * method derives one counter from another or checks the list against them. The outer class and its
 * nested PageData both implement Serializable, so serializing a PageData also carries the
 * enclosing outer instance.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Serialization uses the default serialVersionUID that the JVM computes from the class shape.
 * Adding, removing or retyping a field changes that value, and earlier serialized instances then
 * no longer read back.
 */
public class GetTraListEntity implements Serializable {

    /**
     * Fields keep capitalized names, and the setters assign them without this. because each
     * parameter name starts lowercase and does not shadow the field. Renaming a parameter to the
     * field's exact name would make the assignment write the parameter to itself.
     */
    private int PageIndex;

    private int PageSize;

    /**
     * TotalItemCount and TotalPageCount are stored as given and nothing ties them to PageSize. For
     * 45 items at 10 per page to show 5 pages, the caller must set all three values itself.
     */
    private int TotalItemCount;

    private int TotalPageCount;

    /**
     * The start and end record indexes are independent ints that default to 0. No method checks
     * that start does not exceed end or that their span matches the size of PageData.
     */
    private int StartRecordIndex;

    private int EndRecordIndex;

    /**
     * The field and the nested type share the name PageData, which Java resolves by context: it is
     * the type in declarations and this field in expressions. The field stays null until
     * setPageData is called.
     */
    private List<PageData> PageData;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getTotalItemCount() {
        return TotalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        TotalItemCount = totalItemCount;
    }

    public int getTotalPageCount() {
        return TotalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        TotalPageCount = totalPageCount;
    }

    public int getStartRecordIndex() {
        return StartRecordIndex;
    }

    public void setStartRecordIndex(int startRecordIndex) {
        StartRecordIndex = startRecordIndex;
    }

    public int getEndRecordIndex() {
        return EndRecordIndex;
    }

    public void setEndRecordIndex(int endRecordIndex) {
        EndRecordIndex = endRecordIndex;
    }

    /**
     * Returns the held list itself, not a copy, so adding to or clearing the returned list changes
     * this entity.
     */
    public List<PageData> getPageData() {
        return PageData;
    }

    public void setPageData(List<PageData> pageData) {
        PageData = pageData;
    }

    /**
     * PageData is an inner class, not a static nested one. Each instance keeps a reference to an
     * enclosing GetTraListEntity and is created through one, as in outer.new PageData().
     */
    public class  PageData implements Serializable{

        private String LiveId;

        private String LiveName;

        private String LiveAbstract;

        private String LiveURL;

        private String LiveCategory;

        /**
         * The id fields are long primitives, so an absent value reads as 0 rather than null. The
         * same holds for CreatedUserId and UpdatedUserId.
         */
        private long LiveUserId;

        private String LiveChannel;

        /**
         * The Date fields hold mutable java.util.Date objects by reference, and the getters return
         * that same object. Changing a returned Date therefore changes this record.
         */
        private Date LiveBegin;

        private Date LiveEnd;

        private String LiveVideoURL;

        /**
         * CouldReview, LiveAudited, LiveDeleted, LiveState and ViewerType are plain ints with no
         * range check or named constants here. Each defaults to 0 when never set.
         */
        private int CouldReview;

        private int LiveAudited;

        private long CreatedUserId;

        private Date CreatedTime;

        private long UpdatedUserId;

        private int LiveDeleted;

        private Date UpdatedTime;

        private String InstructorName;

        private String InstructorSchool;

        private int LiveState;

        private String LiveUserName;

        private String CoverAnyId;

        private String EduCodes;

        private String ViewerCodes;

        private int ViewerType;

        public String getLiveId() {
            return LiveId;
        }

        public void setLiveId(String liveId) {
            LiveId = liveId;
        }

        public String getLiveName() {
            return LiveName;
        }

        public void setLiveName(String liveName) {
            LiveName = liveName;
        }

        public String getLiveAbstract() {
            return LiveAbstract;
        }

        public void setLiveAbstract(String liveAbstract) {
            LiveAbstract = liveAbstract;
        }

        public String getLiveURL() {
            return LiveURL;
        }

        public void setLiveURL(String liveURL) {
            LiveURL = liveURL;
        }

        public String getLiveCategory() {
            return LiveCategory;
        }

        public void setLiveCategory(String liveCategory) {
            LiveCategory = liveCategory;
        }

        public long getLiveUserId() {
            return LiveUserId;
        }

        public void setLiveUserId(long liveUserId) {
            LiveUserId = liveUserId;
        }

        public Date getLiveBegin() {
            return LiveBegin;
        }

        public void setLiveBegin(Date liveBegin) {
            LiveBegin = liveBegin;
        }

        public Date getLiveEnd() {
            return LiveEnd;
        }

        public void setLiveEnd(Date liveEnd) {
            LiveEnd = liveEnd;
        }

        public String getLiveChannel() {
            return LiveChannel;
        }

        public void setLiveChannel(String liveChannel) {
            LiveChannel = liveChannel;
        }

        public String getLiveVideoURL() {
            return LiveVideoURL;
        }

        public void setLiveVideoURL(String liveVideoURL) {
            LiveVideoURL = liveVideoURL;
        }

        public int getCouldReview() {
            return CouldReview;
        }

        public void setCouldReview(int couldReview) {
            CouldReview = couldReview;
        }

        public int getLiveAudited() {
            return LiveAudited;
        }

        public void setLiveAudited(int liveAudited) {
            LiveAudited = liveAudited;
        }

        public long getCreatedUserId() {
            return CreatedUserId;
        }

        public void setCreatedUserId(long createdUserId) {
            CreatedUserId = createdUserId;
        }

        public Date getCreatedTime() {
            return CreatedTime;
        }

        public void setCreatedTime(Date createdTime) {
            CreatedTime = createdTime;
        }

        public long getUpdatedUserId() {
            return UpdatedUserId;
        }

        public void setUpdatedUserId(long updatedUserId) {
            UpdatedUserId = updatedUserId;
        }

        public Date getUpdatedTime() {
            return UpdatedTime;
        }

        public void setUpdatedTime(Date updatedTime) {
            UpdatedTime = updatedTime;
        }

        public int getLiveDeleted() {
            return LiveDeleted;
        }

        public void setLiveDeleted(int liveDeleted) {
            LiveDeleted = liveDeleted;
        }

        public String getInstructorName() {
            return InstructorName;
        }

        public void setInstructorName(String instructorName) {
            InstructorName = instructorName;
        }

        public String getInstructorSchool() {
            return InstructorSchool;
        }

        public void setInstructorSchool(String instructorSchool) {
            InstructorSchool = instructorSchool;
        }

        public int getViewerType() {
            return ViewerType;
        }

        public void setViewerType(int viewerType) {
            ViewerType = viewerType;
        }

        public String getViewerCodes() {
            return ViewerCodes;
        }

        public void setViewerCodes(String viewerCodes) {
            ViewerCodes = viewerCodes;
        }

        public String getEduCodes() {
            return EduCodes;
        }

        public void setEduCodes(String eduCodes) {
            EduCodes = eduCodes;
        }

        public String getCoverAnyId() {
            return CoverAnyId;
        }

        public void setCoverAnyId(String coverAnyId) {
            CoverAnyId = coverAnyId;
        }

        public String getLiveUserName() {
            return LiveUserName;
        }

        public void setLiveUserName(String liveUserName) {
            LiveUserName = liveUserName;
        }

        public int getLiveState() {
            return LiveState;
        }

        public void setLiveState(int liveState) {
            LiveState = liveState;
        }
    }


}
