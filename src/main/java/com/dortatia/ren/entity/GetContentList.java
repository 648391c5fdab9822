/*
 * Holds one page of a paged result: the page index and size, total item and page counts, start and
 * end record indexes, and the page's items in PageData. Values are stored exactly as set, and
 * nothing here checks that they agree; for example, TotalPageCount is not derived from
 * TotalItemCount and PageSize. Because the class is Serializable, the PageData list and each of
 * its elements must also be serializable for the whole object to serialize.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.List;

public class GetContentList implements Serializable {

    private int PageIndex;
    private int PageSize;
    private int TotalItemCount;
    private int TotalPageCount;
    private int StartRecordIndex;
    private int EndRecordIndex;
    /**
     * PageData is stored and returned by reference and stays null until it is set.
     */
    private List<GetContentListPageData> PageData;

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

    public List<GetContentListPageData> getPageData() {
        return PageData;
    }

    public void setPageData(List<GetContentListPageData> pageData) {
        PageData = pageData;
    }
}
