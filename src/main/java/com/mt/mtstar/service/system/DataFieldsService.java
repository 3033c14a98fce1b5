/*
 * Spring service giving DataFields entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.system;

import com.mt.mtstar.domain.entity.DataFields;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class DataFieldsService extends BaseService<DataFields> {
}
