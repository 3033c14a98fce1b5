/*
 * Spring service giving GroupTaskLogDetail entities the inherited BaseService operations and
 * adding nothing.
 */
package com.mt.mtstar.service.log;

import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class GroupTaskLogDetailService extends BaseService<GroupTaskLogDetail> {
}
