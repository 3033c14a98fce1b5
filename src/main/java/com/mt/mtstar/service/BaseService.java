/*
 * Generic base for entity services. The entity class is resolved once from the subclass's type
 * argument, and list and count build JPA Criteria queries from a CommonFilter. Conditions become
 * predicates through toPredicates, with toPath following dotted property names and addRange
 * decoding range modes. create assigns a random UUID id when none is set.
 */
package com.mt.mtstar.service;

import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.entity.BaseEntity;
import com.mt.mtstar.domain.filter.CommonFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.core.GenericTypeResolver;
import org.springframework.transaction.annotation.Transactional;

/**
 * 实体共通的查询与增删改，CommonFilter的条件转换为Criteria查询
 */
@Transactional
public abstract class BaseService<T extends BaseEntity> {

    @PersistenceContext
    protected EntityManager entityManager;

    /**
     * Resolved from the runtime class, so a subclass must fix T to a concrete entity type;
     * otherwise this is null and every query fails.
     */
    @SuppressWarnings("unchecked")
    private final Class<T> entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), BaseService.class);

    public T find(Object id) {
        return entityManager.find(entityClass, id);
    }

    public List<T> list(CommonFilter filter, List<OrderByDto> orders) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> query = builder.createQuery(entityClass);
        Root<T> root = query.from(entityClass);
        // An empty predicate array leaves the query unrestricted, which is how a null filter lists
        // every row.
        query.where(toPredicates(builder, root, filter).toArray(new Predicate[0]));
        if (orders != null) {
            List<Order> orderList = new ArrayList<Order>();
            for (OrderByDto order : orders) {
                // Sort properties may be dotted, for example task.id, just like filter paths.
                Path<?> path = toPath(root, order.getProperty());
                orderList.add(order.isDesc() ? builder.desc(path) : builder.asc(path));
            }
            query.orderBy(orderList);
        }
        return entityManager.createQuery(query).getResultList();
    }

    public long count(CommonFilter filter) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> query = builder.createQuery(Long.class);
        Root<T> root = query.from(entityClass);
        query.select(builder.count(root)).where(toPredicates(builder, root, filter).toArray(new Predicate[0]));
        return entityManager.createQuery(query).getSingleResult();
    }

    public boolean exist(CommonFilter filter) {
        return count(filter) > 0;
    }

    public void create(T entity) {
        // An id already set is kept, so callers may choose their own ids; otherwise a random UUID
        // string is used.
        if (entity.getId() == null) {
            entity.setId(UUID.randomUUID().toString());
        }
        entityManager.persist(entity);
    }

    public void create(Collection<T> entities) {
        for (T entity : entities) {
            create(entity);
        }
    }

    public T update(T entity) {
        // merge returns the managed instance while the argument stays detached, so later changes
        // belong on the returned object.
        return entityManager.merge(entity);
    }

    protected List<Predicate> toPredicates(CriteriaBuilder builder, Root<T> root, CommonFilter filter) {
        List<Predicate> predicates = new ArrayList<Predicate>();
        if (filter != null) {
            for (CommonFilter.Condition condition : filter.getConditions()) {
                Path<?> path = toPath(root, condition.getPath());
                if (CommonFilter.Condition.WITHIN.equals(condition.getType())) {
                    // WITHIN values must be a Collection; the Object[] overload of addWithin wraps
                    // arrays first.
                    predicates.add(path.in((Collection<?>) condition.getValue()));
                } else if (CommonFilter.Condition.RANGE.equals(condition.getType())) {
                    Object[] range = (Object[]) condition.getValue();
                    addRange(predicates, builder, path, (Integer) range[0], range[1], range[2]);
                } else {
                    // EXACT and any unknown type end here. A null value becomes IS NULL, because
                    // an equality with null matches no row in SQL.
                    predicates.add(condition.getValue() == null ? builder.isNull(path) : builder.equal(path, condition.getValue()));
                }
            }
        }
        return predicates;
    }

    /**
     * mode的含义见CommonFilter.addRange
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void addRange(List<Predicate> predicates, CriteriaBuilder builder, Path<?> path, int mode, Object from, Object to) {
        Expression<Comparable> expression = (Expression<Comparable>) path;
        if (from != null) {
            // Example: mode 5 with from 10 and to 20 gives value >= 10 and value <= 20, while mode
            // 10 gives value > 10 and value < 20.
            predicates.add((mode & 2) != 0 ? builder.greaterThan(expression, (Comparable) from) : builder.greaterThanOrEqualTo(expression, (Comparable) from));
        }
        if (to != null) {
            predicates.add((mode & 8) != 0 ? builder.lessThan(expression, (Comparable) to) : builder.lessThanOrEqualTo(expression, (Comparable) to));
        }
    }

    protected Path<?> toPath(Root<T> root, String dottedPath) {
        Path<?> path = root;
        // Splits on literal dots and looks up each segment with get, so task.id reaches the id of
        // the task association; an unknown name fails while the query is built.
        for (String name : dottedPath.split("\\.")) {
            path = path.get(name);
        }
        return path;
    }
}
