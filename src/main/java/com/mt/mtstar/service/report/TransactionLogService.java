/*
 * Spring service for TransactionLog entities that reads pages of chosen columns through JPA
 * criteria tuple queries, and widens the inherited filter with per-field conditions.
 * listProjection builds the select list, the sort and the page, and takes its where clause from
 * the overridden toPredicates. That method keeps the base predicates, then adds one per filter
 * field, plus an optional price-changed test. Rows come back as maps keyed by the requested field
 * names.
 */
package com.mt.mtstar.service.report;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.business.FilterFieldInfoDto;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.PageCtrlDto;
import com.mt.mtstar.domain.entity.TransactionLog;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.TransactionLogFilter;
import com.mt.mtstar.service.BaseService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Tuple;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import org.springframework.stereotype.Service;

@Service
public class TransactionLogService extends BaseService<TransactionLog> {

    /**
     * 按顺序读取一页记录的指定字段，每条记录为字段名到值的Map
     */
    public List<Map<String, Object>> listProjection(List<String> fields, TransactionLogFilter filter, List<OrderByDto> orders, PageCtrlDto pageCtrl) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> query = builder.createTupleQuery();
        Root<TransactionLog> root = query.from(TransactionLog.class);
        List<Selection<?>> selections = new ArrayList<Selection<?>>();
        for (String field : fields) {
            // Each path is aliased with its own field name, so tuple.get(field) below can read the
            // value back by that name.
            selections.add(toPath(root, field).alias(field));
        }
        List<Order> orderList = new ArrayList<Order>();
        // Sort entries apply in list order, so the first entry is the primary key; sort properties
        // go through root.get, not toPath.
        for (OrderByDto order : orders) {
            orderList.add(order.isDesc() ? builder.desc(root.get(order.getProperty())) : builder.asc(root.get(order.getProperty())));
        }
        query.multiselect(selections).where(toPredicates(builder, root, filter).toArray(new Predicate[0])).orderBy(orderList);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // Paging runs in the database: getFirstResult is the offset and getPageSize the row limit,
        // e.g. offset 40 and size 20 return rows 41 to 60 of the sorted result.
        for (Tuple tuple : entityManager.createQuery(query).setFirstResult(pageCtrl.getFirstResult()).setMaxResults(pageCtrl.getPageSize()).getResultList()) {
            // LinkedHashMap keeps the columns in the order of fields, so each row lists its values
            // in the order the caller asked for.
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (String field : fields) {
                row.put(field, tuple.get(field));
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected List<Predicate> toPredicates(CriteriaBuilder builder, Root<TransactionLog> root, CommonFilter filter) {
        List<Predicate> predicates = super.toPredicates(builder, root, filter);
        // Callers must pass a TransactionLogFilter; any other CommonFilter fails this cast with
        // ClassCastException.
        TransactionLogFilter logFilter = (TransactionLogFilter) filter;
        for (FilterFieldInfoDto field : logFilter.getFilterFieldList()) {
            Path<?> path = toPath(root, field.getFieldName());
            // A field with no value becomes a range from getFrom to getTo through the inherited
            // addRange, instead of a match.
            if (field.getValue() == null) {
                addRange(predicates, builder, path, 5, field.getFrom(), field.getTo());
            } else if (FilterFieldInfoDto.MATCH_MODE_LIKE.equals(field.getValueMatchMode())) {
                // The value is cast to text and wrapped in %, for a contains match: 'ABC' becomes
                // '%ABC%'; any other match mode falls to the equality test below.
                predicates.add(builder.like(path.as(String.class), "%" + field.getValue() + "%"));
            } else {
                predicates.add(builder.equal(path, field.getValue()));
            }
        }
        // Only the ON case narrows the result; with the flag off, no condition on isPriceChanged
        // is added, so changed and unchanged rows both remain.
        if (logFilter.isPriceChanged()) {
            predicates.add(builder.equal(root.get("isPriceChanged"), OnOffEnum.ON.value()));
        }
        return predicates;
    }
}
