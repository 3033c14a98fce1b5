/*
 * Spring service giving DataFolder entities the inherited BaseService operations;
 * BatchWriter.touchFolder relies on its list, create and update.
 */
package com.mt.mtstar.service.data;

import com.mt.mtstar.domain.entity.DataFolder;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class DataFolderService extends BaseService<DataFolder> {
}
