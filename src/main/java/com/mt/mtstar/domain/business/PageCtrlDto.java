/*
 * Paging state. initPage derives the page count from a record total, and getFirstResult gives the
 * zero-based offset of currentPage.
 */
package com.mt.mtstar.domain.business;

/**
 * 分页：currentPage从1开始
 */
public class PageCtrlDto {

    private int currentPage;

    private final int pageSize;

    private int pageAmount;

    public PageCtrlDto(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    public void initPage(long recordAmount) {
        // This is ceiling division: 25 records at 10 per page give (25 + 9) / 10 = 3 pages, and 0
        // records give 0.
        pageAmount = (int) ((recordAmount + pageSize - 1) / pageSize);
    }

    public int getFirstResult() {
        // Page 3 at 10 per page starts at offset 20.
        return (currentPage - 1) * pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
