/*
 * JPA entity for an import subtask's settings: a many-to-one Task link, an adaptor name, a source
 * file path, a database URL with its user name and password, an importTypes string and a target
 * folder number.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 导入子任务的设定：适配器(bean名)、源文件、客户数据库、导入的数据类型(逗号分隔)及目标folder
 */
@Entity
public class TaskImport extends BaseEntity {

    /**
     * Many TaskImport rows can point at one Task; no cascade is declared, so the Task must be
     * persisted first.
     */
    @ManyToOne
    private Task task;

    /**
     * A plain String; nothing here resolves it to an object.
     */
    private String adaptor;

    private String sourceFilePath;

    /**
     * dbUrl, dbUserName and dbPassword are three String columns returned exactly as set.
     */
    private String dbUrl;

    private String dbUserName;

    private String dbPassword;

    /**
     * One String for every type; this class never splits it.
     */
    private String importTypes;

    /**
     * Integer folder number matched by value, like Scale.folderNo, not a relation to DataFolder.
     */
    private Integer folderNo;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getAdaptor() {
        return adaptor;
    }

    public void setAdaptor(String adaptor) {
        this.adaptor = adaptor;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbUserName() {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName) {
        this.dbUserName = dbUserName;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getImportTypes() {
        return importTypes;
    }

    public void setImportTypes(String importTypes) {
        this.importTypes = importTypes;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }
}
