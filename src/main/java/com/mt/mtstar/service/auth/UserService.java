/*
 * Spring service giving User entities the inherited BaseService operations and adding nothing.
 */
package com.mt.mtstar.service.auth;

import com.mt.mtstar.domain.entity.User;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class UserService extends BaseService<User> {
}
