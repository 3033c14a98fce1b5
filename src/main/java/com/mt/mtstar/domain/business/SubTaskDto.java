/*
 * Mutable holder for one subtask: its id, its taskType string and its position subTaskIndex, an
 * int that defaults to 0.
 */
package com.mt.mtstar.domain.business;

public class SubTaskDto {

    private String id;

    private String taskType;

    private int subTaskIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public int getSubTaskIndex() {
        return subTaskIndex;
    }

    public void setSubTaskIndex(int subTaskIndex) {
        this.subTaskIndex = subTaskIndex;
    }
}
