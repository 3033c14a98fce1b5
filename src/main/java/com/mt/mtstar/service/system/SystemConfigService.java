/*
 * Spring service giving SystemConfig entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.system;

import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class SystemConfigService extends BaseService<SystemConfig> {
}
