package com.mt.mtstar.domain.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件列表；路径可用“.”经由关联实体，如“task.id”
 */
public class CommonFilter {

    private final List<Condition> conditions = new ArrayList<Condition>();

    public CommonFilter addExact(String path, Object value) {
        conditions.add(new Condition(path, value));
        return this;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public static class Condition {

        private final String path;

        private final Object value;

        public Condition(String path, Object value) {
            this.path = path;
            this.value = value;
        }

        public String getPath() {
            return path;
        }

        public Object getValue() {
            return value;
        }
    }
}
