/*
 * Spring service giving Store entities the inherited BaseService operations and adding nothing.
 */
package com.mt.mtstar.service.org;

import com.mt.mtstar.domain.entity.Store;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class StoreService extends BaseService<Store> {
}
