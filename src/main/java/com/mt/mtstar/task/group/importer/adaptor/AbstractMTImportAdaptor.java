/*
 * Base for import adaptors: a subclass implements doImport, reading the configuration file at the
 * given path and writing scale-data XML, and can open the task's customer database through
 * getJdbcTemplate. setTaskImport must be called before doImport, because getJdbcTemplate
 * dereferences taskImport.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.domain.entity.TaskImport;

import javax.annotation.Resource;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.StringUtils;

/**
 * 导入适配器：按导入配置文件读取源数据，写出秤数据XML文件及运行结果文件
 */
public abstract class AbstractMTImportAdaptor {

    /**
     * 秤数据(scaleproxy)的XML
     */
    @Resource(name = "jaxb2Marshaller")
    protected Marshaller marshaller;

    /**
     * 导入配置及运行结果(importproxy)的XML
     */
    @Resource(name = "importJaxb2Marshaller")
    protected Marshaller importMarshaller;

    /**
     * Pairs with importMarshaller, so the importproxy configuration written by the caller can be
     * read back.
     */
    @Resource(name = "importJaxb2Marshaller")
    protected Unmarshaller importUnmarshaller;

    protected TaskImport taskImport;

    /**
     * @return ImportTaskReturnCode的值
     */
    public abstract int doImport(String configFilePath);

    /**
     * 导入设定所指的客户数据库；未设定时为null
     */
    protected NamedParameterJdbcTemplate getJdbcTemplate() {
        // A null or empty URL means there is no database, and callers must handle the null.
        if (StringUtils.isEmpty(taskImport.getDbUrl())) {
            return null;
        }
        // This builds a new data source on every call, and DriverManagerDataSource opens a fresh
        // connection for each request.
        return new NamedParameterJdbcTemplate(new DriverManagerDataSource(taskImport.getDbUrl(), taskImport.getDbUserName(), taskImport.getDbPassword()));
    }

    public void setTaskImport(TaskImport taskImport) {
        this.taskImport = taskImport;
    }
}
