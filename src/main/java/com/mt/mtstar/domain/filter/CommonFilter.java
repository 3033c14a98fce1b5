/*
 * Chainable list of query conditions. Each add method appends one Condition and returns this, so
 * calls chain as in ScaleFilter, and conditions keep their insertion order.
 * BaseService.toPredicates passes all of them to a single where, so every condition must hold.
 */
package com.mt.mtstar.domain.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 查询条件列表；路径可用“.”经由关联实体，如“task.id”
 */
public class CommonFilter {

    private final List<Condition> conditions = new ArrayList<Condition>();

    public CommonFilter addExact(String path, Object value) {
        conditions.add(new Condition(path, Condition.EXACT, value));
        return this;
    }

    public CommonFilter addWithin(String path, Collection<?> values) {
        conditions.add(new Condition(path, Condition.WITHIN, values));
        return this;
    }

    /**
     * @param mode 1：不小于from，2：大于from，4：不大于to，8：小于to，可相加(5为from至to)；from、to为null时不设该侧
     */
    public CommonFilter addRange(String path, int mode, Object from, Object to) {
        // Mode, from and to travel as one Object[] that BaseService unpacks by position. Only bits
        // 2 and 8 are tested there: a non-null bound is inclusive unless its strict bit is set, so
        // mode 0 with both bounds behaves like 5.
        conditions.add(new Condition(path, Condition.RANGE, new Object[] { mode, from, to }));
        return this;
    }

    public CommonFilter addWithin(String path, Object[] values) {
        // Arrays.asList gives a list view backed by the caller's array, not a copy.
        return addWithin(path, Arrays.asList(values));
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public static class Condition {

        public static final String EXACT = "EXACT";

        public static final String WITHIN = "WITHIN";

        public static final String RANGE = "RANGE";

        private final String path;

        private final String type;

        private final Object value;

        public Condition(String path, String type, Object value) {
            this.path = path;
            this.type = type;
            this.value = value;
        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }
    }
}
