/*
 * Holds one page of a photo listing: six int paging counters and a list of PageData entries. Each
 * entry gives a photo id, user name, info id, update time and four counters. Neither class
 * implements Serializable, unlike the other page holders here, so Java object serialization
 * rejects them as they stand. Every member is a plain field with a getter and setter, and nothing
 * is computed.
 */
package com.dortatia.ren.entity;

import java.util.List;

public class PhotoWallEntity {
    private int PageIndex;
    private int PageSize;
    private int TotalItemCount;
    private int TotalPageCount;
    private int StartRecordIndex;
    private int EndRecordIndex;
    /**
     * The list is null until setPageData is called, and the getter returns the list itself, not a
     * copy. Nothing checks its size against PageSize or the record indexes.
     */
    private List<PageData> PageData;

    /**
     * The setter parameters share the fields' capitalized names, so this. is what makes each
     * assignment reach the field. Without it, the parameter would be assigned to itself.
     */
    public void setPageIndex(int PageIndex) {
        this.PageIndex = PageIndex;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setTotalItemCount(int TotalItemCount) {
        this.TotalItemCount = TotalItemCount;
    }

    public int getTotalItemCount() {
        return TotalItemCount;
    }

    public void setTotalPageCount(int TotalPageCount) {
        this.TotalPageCount = TotalPageCount;
    }

    public int getTotalPageCount() {
        return TotalPageCount;
    }

    public void setStartRecordIndex(int StartRecordIndex) {
        this.StartRecordIndex = StartRecordIndex;
    }

    public int getStartRecordIndex() {
        return StartRecordIndex;
    }

    public void setEndRecordIndex(int EndRecordIndex) {
        this.EndRecordIndex = EndRecordIndex;
    }

    public int getEndRecordIndex() {
        return EndRecordIndex;
    }

    public void setPageData(List<PageData> PageData) {
        this.PageData = PageData;
    }

    public List<PageData> getPageData() {
        return PageData;
    }
    /**
     * PageData is an inner, non-static class. Each instance is tied to an enclosing
     * PhotoWallEntity and created through one, as in wall.new PageData().
     */
    public  class PageData {
        private int PhotoId;
        private String UserName;
        private int InfoId;
        /**
         * UpdateTime is kept as a String, not a Date, so no parsing or format check happens when
         * it is set.
         */
        private String UpdateTime;
        private int PhotoNum;
        /**
         * PraiseCount, CommentCount and ForwardingCount, like PhotoNum, are ints that default to 0
         * and change only through their setters.
         */
        private int PraiseCount;
        private int CommentCount;
        private int ForwardingCount;

        public void setPhotoId(int PhotoId) {
            this.PhotoId = PhotoId;
        }

        public int getPhotoId() {
            return PhotoId;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public String getUserName() {
            return UserName;
        }

        public void setInfoId(int InfoId) {
            this.InfoId = InfoId;
        }

        public int getInfoId() {
            return InfoId;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setPhotoNum(int PhotoNum) {
            this.PhotoNum = PhotoNum;
        }

        public int getPhotoNum() {
            return PhotoNum;
        }

        public void setPraiseCount(int PraiseCount) {
            this.PraiseCount = PraiseCount;
        }

        public int getPraiseCount() {
            return PraiseCount;
        }

        public void setCommentCount(int CommentCount) {
            this.CommentCount = CommentCount;
        }

        public int getCommentCount() {
            return CommentCount;
        }

        public void setForwardingCount(int ForwardingCount) {
            this.ForwardingCount = ForwardingCount;
        }

        public int getForwardingCount() {
            return ForwardingCount;
        }

    }
}
