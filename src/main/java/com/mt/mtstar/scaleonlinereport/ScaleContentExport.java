/*
 * Spring component that writes every scale into a one-sheet workbook at the given path and returns
 * that path. The format is chosen from the path's ending, and the header row comes from message
 * keys in the JVM default locale. Scales follow, sorted by store number, then scale number.
 */
package com.mt.mtstar.scaleonlinereport;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.service.device.ScaleService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * 秤一览的Excel：扩展名为xlsx时为xlsx，否则为xls
 */
@Component
public class ScaleContentExport {

    /**
     * Header message keys, written by column index; their order must match the values array built
     * for each scale row.
     */
    private static final String[] CAPTIONS = { "scale.storeNo", "scale.scaleNo", "scale.scaleIp", "scale.scalePort", "scale.scaleType",
            "scale.onlineStatus", "scale.isEnabled" };

    @Resource
    private ScaleService scaleService;

    @Resource
    private MessageSource messageSource;

    /**
     * @return 写出的文件路径
     */
    public String getExcelContent(String filePath) throws IOException {
        // The suffix check is case-sensitive, so a path ending in .XLSX gets an HSSF workbook. The
        // stream is closed first, then the workbook.
        try (Workbook workbook = filePath.endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
                OutputStream out = new FileOutputStream(FileUtils.createFile(new File(filePath)))) {
            Sheet sheet = workbook.createSheet("Scale");
            Row title = sheet.createRow(0);
            for (int i = 0; i < CAPTIONS.length; i++) {
                // getMessage without a default throws NoSuchMessageException for a missing key,
                // aborting the export.
                title.createCell(i).setCellValue(messageSource.getMessage(CAPTIONS[i], null, Locale.getDefault()));
            }
            int rowIndex = 1;
            // A null filter adds no conditions, so all scales are listed.
            for (Scale scale : scaleService.list(null, Arrays.asList(new OrderByDto("storeNo"), new OrderByDto("scaleNo")))) {
                // The scale type is written as its id. Any online status other than the ONLINE
                // value, including null, is written as OFFLINE; enabled works the same way with
                // OFF.
                Object[] values = { scale.getStoreNo(), scale.getScaleNo(), scale.getScaleIp(), scale.getScalePort(),
                        scale.getScaleType() == null ? null : scale.getScaleType().getId(),
                        ScaleOnlineStatusEnum.ONLINE.value().equals(scale.getOnlineStatus()) ? "ONLINE" : "OFFLINE",
                        OnOffEnum.ON.value().equals(scale.getIsEnabled()) ? "ON" : "OFF" };
                Row row = sheet.createRow(rowIndex++);
                for (int i = 0; i < values.length; i++) {
                    // Null values leave the cell uncreated, so it appears empty.
                    if (values[i] != null) {
                        row.createCell(i).setCellValue(values[i].toString());
                    }
                }
            }
            workbook.write(out);
        }
        return filePath;
    }
}
