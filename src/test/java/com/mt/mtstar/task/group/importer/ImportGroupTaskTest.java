/*
 * Runs IMPORT group tasks for two adaptors and checks the plu and et rows they leave, the import
 * info and the failure details: MTVanguardStoreImportAdaptor reads the rows of a SQL query, and
 * MtJingDongImportAdaptor reads a JSON goods file. runImport builds the TaskImport together with a
 * Task limited to stores 1 and 2 and runs it through TestContext.runTask, and the tests then read
 * the tables back with JdbcTemplate. start() recreates the customer_goods source table, the stores
 * S01 to S03, and folder 3 for content types 1 and 2, all shared by the tests. convertRules calls
 * the Vanguard adaptor's convert directly, without the scheduler.
 */
package com.mt.mtstar.task.group.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.DataFolder;
import com.mt.mtstar.domain.entity.Store;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.service.data.DataFolderService;
import com.mt.mtstar.service.org.StoreService;
import com.mt.mtstar.service.task.TaskImportService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.importer.adaptor.MTVanguardStoreImportAdaptor;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * IMPORT sub-tasks run by the program's scheduler into the PLU and ET tables.
 */
public class ImportGroupTaskTest {

    private static ApplicationContext context;

    /**
     * Bound to the program's own DataSource; it seeds the tables and reads the import results
     * back.
     */
    private static JdbcTemplate jdbc;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        context = TestContext.get();
        jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        // The table is dropped and recreated so rows from an earlier run do not add to the rows
        // the tests expect.
        jdbc.execute("drop table if exists customer_goods");
        // The quoted mixed-case column names keep their case, because the adaptor's row maps are
        // keyed by exactly these names, for example VK_Preis and Stueck.
        jdbc.execute("create table customer_goods (shopid varchar(10), plu_nr varchar(10), \"EAN_Nr\" varchar(60), \"Art_Bez\" varchar(300),"
                + " \"VK_Preis\" varchar(20), \"Stueck\" varchar(5), \"Halt_Dat_Offset\" varchar(10), \"DepartmentNO\" varchar(10), part_a text)");
        // Four source rows: S01 PLU 101 sold by weight (Stueck 0) with a part_a text containing
        // 0D0A, S01 PLU 0 which is rejected, S02 PLU 201 sold by piece, and S03 which is outside
        // the task's stores.
        jdbc.update("insert into customer_goods values ('S01', '101', '4001', 'Apples', '2.50', '0', '5', '1', 'Origin0D0AGrade A'),"
                + " ('S01', '0', '4003', 'Skipped', '1', '1', '0', '1', ''), ('S02', '201', '5001', 'Cheese', '9.90', '1', '10', '2', 'Cheese'),"
                + " ('S03', '301', '6001', 'Not listed', '1', '1', '1', '1', '')");
        // The stores get codes S01 to S03, and the imported localStoreId values of 1 and 2 show
        // that shopid is matched against these codes.
        for (int storeNo = 1; storeNo <= 3; storeNo++) {
            Store store = new Store();
            store.setStoreNo(storeNo);
            store.setStoreCode("S0" + storeNo);
            store.setFolderNo(0);
            context.getBean(StoreService.class).create(store);
        }
        // Folder 3 exists for content types 1 and 2, and no folder 9 is created, which the failure
        // test relies on.
        for (String contentType : new String[] { "1", "2" }) {
            DataFolder dataFolder = new DataFolder();
            dataFolder.setFolderNo(3);
            dataFolder.setContentType(contentType);
            context.getBean(DataFolderService.class).create(dataFolder);
        }
    }

    @Test
    public void customerDatabaseRowsOfTheTaskStoresFillTheTargetFolder() throws Exception {
        // Folder 3 receives a PLU 999 and folder -999 a PLU 998 beforehand; neither remains after
        // the import, so existing rows are replaced.
        jdbc.update("insert into plu (folderNo, pluNo) values (3, 999), (-999, 998)");
        File sql = folder.newFile("goods.sql");
        Files.write(sql.toPath(), "select * from customer_goods".getBytes());

        // The Vanguard adaptor runs the SQL file's query against the configured database and fills
        // folder 3.
        TaskExec exec = runImport("MTVanguardStoreImportAdaptor", sql, 3);

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        // Only PLUs 101 and 201 arrive: S03 is not among the task's stores and PLU 0 is rejected.
        // Stueck 0 becomes KGM and 1 becomes PCS, and the price text 2.50 is stored as 2.5.
        assertEquals(List.of("1|101|Apples|2.5|KGM|5|true", "2|201|Cheese|9.9|PCS|10|true"), jdbc.queryForList(
                "select localStoreId || '|' || pluNo || '|' || itemName || '|' || price || '|' || unitOfMeasure || '|' || sellBy || '|' || sellByPrintEnabled"
                        + " from plu where folderNo = 3 order by pluNo", String.class));
        // The 0D0A in part_a is stored in ET text1 as a CR LF line break.
        assertEquals(List.of("Origin\r\nGrade A", "Cheese"), jdbc.queryForList("select text1 from et where folderNo = 3 order by etNo", String.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from plu where folderNo = -999", Integer.class));
        assertEquals("admin", jdbc.queryForObject("select creator from datafolder where folderNo = 3 and contentType = '1'", String.class));
        // Import info is JSON keyed by data type followed by folder number: type 1 in folder 3
        // gives key 13, and type 2 gives key 23.
        assertTrue(exec.getImportInfo().contains("\"13\":{\"dataType\":\"1\",\"folderNo\":3"));
        assertTrue(exec.getImportInfo().contains("\"23\":{\"dataType\":\"2\",\"folderNo\":3"));
    }

    @Test
    public void jsonGoodsFileFillsTheTablesAndDropsRecordsWithoutPriceNameOrIntPlu() throws Exception {
        File json = folder.newFile("goods.json");
        // Five records: 7001 by weight with a shelf life and origin, 7002 with status 4, 7003
        // without a price, 7004 without a name, and a skuId of 4294974297, above the int range.
        // Only 7001 and 7002 are stored.
        Files.write(json.toPath(), ("[{\"skuId\":7001,\"saleMode\":2,\"instoreSku\":{\"disPrice\":12.5,\"skuName\":\"Beef\",\"shelfLife\":2,"
                + "\"shelfLifeUnit\":\"2\",\"productPlace\":\"Farm\"}},"
                + "{\"skuId\":7002,\"saleMode\":1,\"instoreSku\":{\"disPrice\":3,\"skuName\":\"Eggs\",\"shelfLife\":1,\"shelfLifeUnit\":\"3\",\"status\":4}},"
                + "{\"skuId\":7003,\"saleMode\":1,\"instoreSku\":{\"skuName\":\"No price\"}},"
                + "{\"skuId\":7004,\"saleMode\":1,\"instoreSku\":{\"disPrice\":1}},"
                + "{\"skuId\":4294974297,\"saleMode\":2,\"instoreSku\":{\"disPrice\":1,\"skuName\":\"Beyond int\"}}]").getBytes("UTF-8"));

        // The JSON adaptor targets folder 0.
        TaskExec exec = runImport("MtJingDongImportAdaptor", json, 0);

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        // 7001 is the only row left in folder 0: saleMode 2 gives KGM, and shelfLife 2 with
        // shelfLifeUnit 2 is stored as sellBy 60.
        assertEquals(List.of("0|7001|Beef|12.5|KGM|60|true"), jdbc.queryForList(
                "select folderNo || '|' || pluNo || '|' || itemName || '|' || price || '|' || unitOfMeasure || '|' || sellBy || '|' || sellByPrintEnabled"
                        + " from plu where folderNo = 0", String.class));
        // 7002, with saleMode 1, is stored in folder -998 as PCS, and shelfLife 1 with unit 3
        // becomes sellBy 365.
        assertEquals("-998|PCS|365", jdbc.queryForObject("select folderNo || '|' || unitOfMeasure || '|' || sellBy from plu where pluNo = 7002", String.class));
        // Folder 0 ends with two ET rows, one with the productPlace text Farm and one with no
        // text.
        assertEquals(List.of("Farm", ""), jdbc.queryForList("select coalesce(text1, '') from et where folderNo = 0 order by etNo", String.class));
    }

    @Test
    public void missingSourceFileParsedFileOrTargetFolderFailsTheSubTask() throws Exception {
        // A source path that does not exist fails the sub-task.
        TaskExec missingFile = runImport("MtJingDongImportAdaptor", new File(folder.getRoot(), "missing.json"), 0);
        assertEquals(TaskResultEnum.FAILED.value(), missingFile.getResult());

        File empty = folder.newFile("empty.json");
        Files.write(empty.toPath(), "[]".getBytes());
        // An empty JSON array parses to no records and reports IMPORT_NO_DEST_FILE instead of
        // succeeding with nothing.
        assertEquals(TaskResultDetailEnum.IMPORT_NO_DEST_FILE.value(), runImport("MtJingDongImportAdaptor", empty, 0).getResultDetail());

        File json = folder.newFile("one.json");
        Files.write(json.toPath(), "[{\"skuId\":1,\"saleMode\":1,\"instoreSku\":{\"disPrice\":1,\"skuName\":\"A\"}}]".getBytes());
        // A valid record aimed at folder 9, which has no data folder, fails with
        // IMPORT_NO_TARGET_DATA_FOLDER and records no import info.
        TaskExec noFolder = runImport("MtJingDongImportAdaptor", json, 9);
        assertEquals(TaskResultEnum.FAILED.value(), noFolder.getResult());
        assertEquals(TaskResultDetailEnum.IMPORT_NO_TARGET_DATA_FOLDER.value(), noFolder.getResultDetail());
        assertNull(noFolder.getImportInfo());
    }

    @Test
    public void convertRules() {
        MTVanguardStoreImportAdaptor adaptor = new MTVanguardStoreImportAdaptor();
        // convert returns null for a PLU number that is 0, empty or not numeric, which is how such
        // source rows are skipped.
        assertNull(adaptor.convert(row("plu_nr", "0")));
        assertNull(adaptor.convert(row("plu_nr", "")));
        assertNull(adaptor.convert(row("plu_nr", "12A")));

        // Unparsable price, category, department and label values each fall back to 0; Stueck 1
        // gives PCS, and Halt_Dat_Offset 0 turns date printing off.
        Item fallback = adaptor.convert(row("plu_nr", "5", "VK_Preis", "abc", "Category", "x", "DepartmentNO", "y", "Label_Nr", "z", "Stueck", "1",
                "Halt_Dat_Offset", "0")).getItem();
        assertEquals(0d, fallback.getItemPrices().getItemPrice().get(0).getValue(), 0);
        assertEquals("PCS", fallback.getItemPrices().getItemPrice().get(0).getUnitOfMeasureCode());
        assertEquals(Integer.valueOf(0), fallback.getCategoryIDs().getCategoryID().get(0));
        assertEquals(0, fallback.getDepartmentID());
        assertEquals(0, fallback.getLabelFormats().getLabelFormatID().get(0).getValue());
        assertFalse(fallback.getDates().getDateOffset().get(0).isPrintEnabled());

        // Values are trimmed before use: " 6 " is accepted and " 0 " gives KGM. An offset of 00
        // enables printing while 0 disables it, so 00 is not treated the same as 0.
        Item byWeight = adaptor.convert(row("plu_nr", " 6 ", "Stueck", " 0 ", "Halt_Dat_Offset", "00")).getItem();
        assertEquals("KGM", byWeight.getItemPrices().getItemPrice().get(0).getUnitOfMeasureCode());
        assertTrue(byWeight.getDates().getDateOffset().get(0).isPrintEnabled());
    }

    /**
     * Builds a row from alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException at keyValues[i + 1].
     */
    private static Map<String, Object> row(String... keyValues) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /**
     * Creates the Task before the TaskImport that points to it and then runs the task; the task's
     * single sub-task id is the import id, and stores 1,2 decide which source rows qualify.
     */
    private TaskExec runImport(String adaptor, File source, int folderNo) throws Exception {
        TaskImport taskImport = new TaskImport();
        taskImport.setAdaptor(adaptor);
        taskImport.setSourceFilePath(source.getAbsolutePath());
        // The adaptor's database defaults to the local mtstar_test database, and the jdbc.url
        // system property overrides it.
        taskImport.setDbUrl(System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/mtstar_test"));
        taskImport.setDbUserName("postgres");
        taskImport.setDbPassword("postgres");
        taskImport.setImportTypes("1,2");
        taskImport.setFolderNo(folderNo);
        taskImport.setId(UUID.randomUUID().toString());
        Task task = TestContext.newTask("IMPORT", taskImport.getId());
        task.setStores("1,2");
        context.getBean(TaskService.class).create(task);
        taskImport.setTask(task);
        context.getBean(TaskImportService.class).create(taskImport);
        return TestContext.runTask(task);
    }
}
