/*
 * Runs REPORT_EXPORT and SCALE_REPORT_EXPORT sub-tasks and checks the Excel files they write
 * locally and over FTP. script() stores a reportscript with the wanted fields and time range plus
 * an exact StoreNo filter, so each test reads only its own transactionlog rows through a distinct
 * store number; report() wraps a script in a TaskReport destination. Some tests go through
 * TestContext.runTask, while rowCount and unreachableFtpFailsTheReport call the
 * reportExportSubTask bean directly and read its SubTaskResultDto. start() seeds the field
 * captions, one scale type and two scales of store 7, shared by all tests.
 */
package com.mt.mtstar.task.group.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TimeRangeEnum;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskReport;
import com.mt.mtstar.domain.entity.TaskScaleReportExport;
import com.mt.mtstar.service.task.TaskReportService;
import com.mt.mtstar.service.task.TaskScaleReportExportService;
import com.mt.mtstar.task.group.GroupTaskExecuteJob;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * REPORT_EXPORT and SCALE_REPORT_EXPORT sub-tasks: a template's fields, filters and time range over TransactionLog rows, and the scale list.
 */
public class ReportGroupTaskTest {

    private static ApplicationContext context;

    /**
     * Seeds transactionlog, reportscript and reportfilter rows, which the report sub-task then
     * reads.
     */
    private static JdbcTemplate jdbc;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        context = TestContext.get();
        jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        // The report header reads Flow No., Total Price and Record Type, so the captionName keys
        // are turned into display text.
        jdbc.update("insert into datafields (id, fieldName, captionName, isListVisible) values ('TX.Flow_No', 'Flow_No', 'transactionLog.flowNo', 1),"
                + " ('TX.TotalPrice', 'TotalPrice', 'transactionLog.totalPrice', 1), ('TX.LogType', 'LogType', 'transactionLog.logType', 1)");
        jdbc.update("insert into scaletype (id) values ('bPro')");
        // Scale r2 is offline (onlineStatus 0) but enabled, which the sheet shows as OFFLINE and
        // ON.
        jdbc.update("insert into scale (id, storeNo, scaleNo, scaleIp, scalePort, scaleType_id, onlineStatus, isEnabled, folderNo)"
                + " values ('r1', 7, 1, '127.0.0.1', 3001, 'bPro', 1, 1, 0), ('r2', 7, 2, '127.0.0.1', 3002, 'bPro', 0, 1, 0)");
    }

    @Test
    public void transactionReportWritesCaptionsAndMatchingRowsLocallyAndToFtp() throws Exception {
        // Store 100 rows: F1 and F2 are recent and priced between 1 and 2, F3 is priced 9, F4 has
        // log type 3, and F0 is forty days old. Only F1 and F2 are expected in the report.
        log(100, "now() - interval '3 minute'", "F2", 1, 1.5);
        log(100, "now() - interval '1 minute'", "F1", 1, 1.25);
        log(100, "now() - interval '1 minute'", "F3", 1, 9);
        log(100, "now() - interval '1 minute'", "F4", 3, 1.5);
        log(100, "now() - interval '40 day'", "F0", 1, 1.5);
        // Four field names are given, but only three columns appear in the header checked below,
        // so GroupRootDetails adds no column of its own.
        String script = script(TimeRangeEnum.TODAY.value(), "Flow_No,TotalPrice,LogType,GroupRootDetails", 100);
        // A range filter (filterType 2) keeps TotalPrice between 1 and 2, which drops F3.
        jdbc.update("insert into reportfilter (id, reportScript_id, fieldName, fieldType, filterType, dataValueFrom, dataValueTo)"
                + " values (?, ?, 'TotalPrice', 'Double', 2, '1', '2')", UUID.randomUUID().toString(), script);

        File local = folder.newFolder("local");
        // One task with two destinations for the same template, a local file and an FTP path.
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), TestContext.runTask(TestContext.newTask("REPORT_EXPORT",
                report(script, new File(local, "daily.xlsx").getPath(), "LOCAL_SERVER"),
                report(script, "ftp://127.0.0.1:" + TestContext.ftpPort() + "/reports/daily.xlsx", "REMOTE"))).getResult());

        File[] files = local.listFiles();
        // As with exports, the file name gets a parenthesized run of 17 digits before the
        // extension.
        assertTrue(files[0].getName().matches("daily\\(\\d{17}\\)\\.xlsx"));
        try (Workbook workbook = WorkbookFactory.create(files[0])) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("Flow No.|Total Price|Record Type", row(sheet, 0));
            // F1 comes before F2 even though F2 is older; log type 1 is shown as Details, and 1.25
            // keeps both decimals.
            assertEquals("F1|1.25|Details", row(sheet, 1));
            assertEquals("F2|1.5|Details", row(sheet, 2));
            // getLastRowNum is zero-based, so 2 means the header plus exactly two data rows.
            assertEquals(2, sheet.getLastRowNum());
        }
        assertTrue(new File(TestContext.ftpHome(), "reports").list()[0].matches("daily\\(\\d{17}\\)\\.xlsx"));
    }

    @Test
    public void scaleReportWritesXlsXlsxFolderAndFtp() throws Exception {
        File local = folder.newFolder("scales");
        // Four destinations: an .xls file, an .xlsx file, a path without an extension, and an FTP
        // directory.
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), TestContext.runTask(TestContext.newTask("SCALE_REPORT_EXPORT",
                scaleReport(new File(local, "a.xls").getPath(), "LOCAL_SERVER"), scaleReport(new File(local, "b.xlsx").getPath(), "LOCAL_SERVER"),
                scaleReport(new File(local, "dir").getPath(), "LOCAL_SERVER"), scaleReport("ftp://127.0.0.1:" + TestContext.ftpPort() + "/scales", "REMOTE"))).getResult());

        try (Workbook workbook = WorkbookFactory.create(new File(local, "a.xls"))) {
            // The .xls extension produces the HSSF format; the .xlsx file is checked only for its
            // header row.
            assertTrue(workbook instanceof HSSFWorkbook);
            // Row 2 holds scale 2 of store 7 at port 3002, which is r2.
            assertEquals("7|2|127.0.0.1|3002|bPro|OFFLINE|ON", row(workbook.getSheetAt(0), 2));
        }
        try (Workbook workbook = WorkbookFactory.create(new File(local, "b.xlsx"))) {
            assertEquals("Store No.|Scale No.|IP|Port|Type|Online|Enabled", row(workbook.getSheetAt(0), 0));
        }
        // A path without an extension is treated as a directory and receives Scale.xls, and the
        // FTP target does the same.
        assertTrue(new File(local, "dir/Scale.xls").isFile());
        assertTrue(new File(TestContext.ftpHome(), "scales/Scale.xls").isFile());
    }

    @Test
    public void timeRanges() throws Exception {
        GregorianCalendar today = new GregorianCalendar();
        for (int daysAgo = 0; daysAgo <= 7; daysAgo++) {
            // Store 200 gets one row at noon on each of the last eight days, today included.
            log(200, "current_date - " + daysAgo + " + time '12:00'", "W" + daysAgo, 1, 1);
        }
        // With the default Sunday start, DAY_OF_WEEK counts Sunday as 1, so THIS_WEEK covers that
        // many days. On a Wednesday (4), for example, Sunday through today gives four rows.
        int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        assertEquals(dayOfWeek, rowCount(script(TimeRangeEnum.THIS_WEEK.value(), "Flow_No", 200)));
        jdbc.update("insert into systemconfig (id, configValue) values ('_IS_WEEK_BEGIN_ON_MONDAY', '1')");
        try {
            // With weeks starting on Monday the count is (dayOfWeek + 5) % 7 + 1: Monday (2) gives
            // 1, Wednesday (4) gives 3, and Sunday (1) gives 7.
            assertEquals((dayOfWeek + 5) % 7 + 1, rowCount(script(TimeRangeEnum.THIS_WEEK.value(), "Flow_No", 200)));
        } finally {
            // Removing the setting restores the Sunday start for any later test.
            jdbc.update("delete from systemconfig where id = '_IS_WEEK_BEGIN_ON_MONDAY'");
        }
        for (int monthsAgo = 0; monthsAgo <= 2; monthsAgo++) {
            // Store 201 gets rows on the 15th of this month and of the two months before, and
            // LAST_MONTH must match exactly one of them.
            log(201, "date_trunc('month', now()) - interval '" + monthsAgo + " month' + interval '14 day'", "M" + monthsAgo, 1, 1);
        }
        assertEquals(1, rowCount(script(TimeRangeEnum.LAST_MONTH.value(), "Flow_No", 201)));
    }

    @Test
    public void exactFilterAndPagingAcrossBatches() throws Exception {
        // 10002 rows for store 300 with the current time; even n are named Apple and odd n Pear.
        jdbc.update("insert into transactionlog (id, storeNo, flowNo, pluName, logType, totalPrice, ticketTradeTime)"
                + " select 'p' || n, 300, 'P' || n, case when n % 2 = 0 then 'Apple' else 'Pear' end, 1, 1, now() from generate_series(1, 10002) n");
        String script = script(TimeRangeEnum.TODAY.value(), "Flow_No", 300);
        // A String LIKE filter with value ppl matches only the Apple rows, so 5001 of the 10002
        // must all reach the sheet.
        jdbc.update("insert into reportfilter (id, reportScript_id, fieldName, fieldType, searchMethod, filterType, dataValue)"
                + " values (?, ?, 'PluName', 'String', 'LIKE', 1, 'ppl')", UUID.randomUUID().toString(), script);
        assertEquals(5001, rowCount(script));
    }

    @Test
    public void unreachableFtpFailsTheReport() throws Exception {
        // Store 400 has no rows, yet the FTP upload still runs and fails with
        // EXPORT_FTP_WRITE_ERROR.
        String taskReportId = report(script(TimeRangeEnum.TODAY.value(), "Flow_No", 400), "ftp://127.0.0.1:" + TestContext.freePort() + "/x/r.xlsx", "REMOTE");
        SubTaskResultDto result = runReport(taskReportId);
        assertEquals(TaskResultEnum.FAILED.value(), result.getResult());
        assertEquals(TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value(), result.getResultDetail());
    }

    /**
     * Writes one local report into a new directory and returns the number of data rows, since row
     * 0 is the header and getLastRowNum is zero-based.
     */
    private int rowCount(String script) throws Exception {
        File dir = folder.newFolder();
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), runReport(report(script, new File(dir, "r.xlsx").getPath(), "LOCAL_SERVER")).getResult());
        try (Workbook workbook = WorkbookFactory.create(dir.listFiles()[0])) {
            return workbook.getSheetAt(0).getLastRowNum();
        }
    }

    private SubTaskResultDto runReport(String taskReportId) {
        SubTaskDto subTask = new SubTaskDto();
        subTask.setId(taskReportId);
        // The TaskReport id goes in as the sub-task id under EXEC_MAP_KEY_SUB_TASK_INFO, so no
        // Task row is needed.
        return context.getBean("reportExportSubTask", SubTask.class).execute(Collections.singletonMap(GroupTaskExecuteJob.EXEC_MAP_KEY_SUB_TASK_INFO, subTask));
    }

    private static String row(Sheet sheet, int index) {
        StringBuilder cells = new StringBuilder();
        // getStringCellValue throws on numeric cells, so the exported values, 1.25 included, must
        // be written as text cells.
        sheet.getRow(index).forEach(cell -> cells.append(cells.length() == 0 ? "" : "|").append(cell.getStringCellValue()));
        return cells.toString();
    }

    private void log(int storeNo, String time, String flowNo, int logType, double totalPrice) {
        // time is spliced into the SQL as an expression such as now() - interval '1 minute', so
        // the database evaluates it; every other value is a bound parameter.
        jdbc.update("insert into transactionlog (id, storeNo, flowNo, logType, totalPrice, ticketTradeTime) values (?, ?, ?, ?, ?, " + time + ")",
                UUID.randomUUID().toString(), storeNo, flowNo, logType, totalPrice);
    }

    /**
     * A template named after its id over the given fields, limited to one store by an exact filter.
     */
    private String script(int timeRange, String fieldNames, int storeNo) {
        String id = UUID.randomUUID().toString();
        // The id is also the script name, which report() passes to setScriptName.
        jdbc.update("insert into reportscript (id, scriptName, scriptType, fieldNames, filterType, scriptTimeType) values (?, ?, 'TX', ?, 1, ?)",
                id, id, fieldNames, timeRange);
        // The exact StoreNo filter (filterType 1) limits the template to a single test's rows.
        jdbc.update("insert into reportfilter (id, reportScript_id, fieldName, fieldType, filterType, dataValue) values (?, ?, 'StoreNo', 'Integer', 1, ?)",
                UUID.randomUUID().toString(), id, String.valueOf(storeNo));
        return id;
    }

    private String report(String script, String path, String urlType) {
        TaskReport report = new TaskReport();
        // The TaskReport refers to the template by name, and script() made that name equal to the
        // template's id.
        report.setScriptName(script);
        report.setScriptType("TX");
        report.setDestDatafilePath(path);
        report.setDestDatafileUrlType(urlType);
        report.setRemoteLoginName("mt");
        report.setRemoteLoginPwd("pw");
        context.getBean(TaskReportService.class).create(report);
        return report.getId();
    }

    private String scaleReport(String path, String urlType) {
        // A scale report takes no template and lists the scales, so only its destination is set.
        TaskScaleReportExport report = new TaskScaleReportExport();
        report.setDestDatafilePath(path);
        report.setDestDatafileUrlType(urlType);
        report.setRemoteLoginName("mt");
        report.setRemoteLoginPwd("pw");
        context.getBean(TaskScaleReportExportService.class).create(report);
        return report.getId();
    }
}
