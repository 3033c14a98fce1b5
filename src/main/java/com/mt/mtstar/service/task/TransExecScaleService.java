/*
 * Spring service for TransExecScale entities that copies incoming results onto existing rows,
 * matched by content index, scale and transmission execution.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TransExecScale;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.BaseService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TransExecScaleService extends BaseService<TransExecScale> {

    /**
     * 按内容序号、秤及传输执行找到已有的行，以给出的结果更新
     */
    public void updateByContentScaleAndExec(List<TransExecScale> execScales) {
        for (TransExecScale execScale : execScales) {
            CommonFilter filter = new CommonFilter().addExact("contentIndex", execScale.getContentIndex())
                    .addExact("scale.id", execScale.getScale().getId()).addExact("transExec.id", execScale.getTransExec().getId());
            // An item with no matching row is dropped, not inserted; when several rows match, the
            // same object is updated once per row, each time with that row's id.
            for (TransExecScale stored : list(filter, null)) {
                execScale.setId(stored.getId());
                update(execScale);
            }
        }
    }
}
