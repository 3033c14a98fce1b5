/*
 * Spring service giving ReportScript entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.report;

import com.mt.mtstar.domain.entity.ReportScript;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class ReportScriptService extends BaseService<ReportScript> {
}
