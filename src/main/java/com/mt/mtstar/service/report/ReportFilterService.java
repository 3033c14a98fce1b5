/*
 * Spring service giving ReportFilter entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.report;

import com.mt.mtstar.domain.entity.ReportFilter;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class ReportFilterService extends BaseService<ReportFilter> {
}
