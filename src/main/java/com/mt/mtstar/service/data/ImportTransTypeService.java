/*
 * Spring service giving ImportTransType entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.data;

import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class ImportTransTypeService extends BaseService<ImportTransType> {
}
