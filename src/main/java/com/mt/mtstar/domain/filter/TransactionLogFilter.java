/*
 * Adds field filters and a price-changed flag to CommonFilter. BaseService.toPredicates reads only
 * getConditions, so these two take effect only where other query code reads them. priceChanged
 * defaults to false.
 */
package com.mt.mtstar.domain.filter;

import com.mt.mtstar.domain.business.FilterFieldInfoDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子小票的查询条件：另有字段筛选条件，及仅限价格变化的记录
 */
public class TransactionLogFilter extends CommonFilter {

    private final List<FilterFieldInfoDto> filterFieldList = new ArrayList<FilterFieldInfoDto>();

    private boolean priceChanged;

    public List<FilterFieldInfoDto> getFilterFieldList() {
        return filterFieldList;
    }

    public boolean isPriceChanged() {
        return priceChanged;
    }

    public void setPriceChanged(boolean priceChanged) {
        this.priceChanged = priceChanged;
    }
}
