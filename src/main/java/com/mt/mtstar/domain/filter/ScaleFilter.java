/*
 * Factory for a filter matching enabled scales whose folderNo is 0; BaseService requires a scale
 * to satisfy both exact conditions.
 */
package com.mt.mtstar.domain.filter;

import com.mt.mtstar.common.constant.OnOffEnum;

public class ScaleFilter extends CommonFilter {

    /**
     * 默认folder(0)中已启用的秤
     */
    public static ScaleFilter buildEnabledFromDefaultFolder() {
        ScaleFilter filter = new ScaleFilter();
        filter.addExact("isEnabled", OnOffEnum.ON.value()).addExact("folderNo", 0);
        return filter;
    }
}
