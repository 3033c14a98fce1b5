package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

/**
 * 秤一览报表子任务的设定：目标(.xls、.xlsx文件或文件夹，本地或ftp://…)
 */
@Entity
public class TaskScaleReportExport extends DestinationEntity {
}
