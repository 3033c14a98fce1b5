/*
 * Spring service giving Scale entities the inherited BaseService operations and adding nothing.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class ScaleService extends BaseService<Scale> {
}
