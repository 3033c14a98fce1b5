/*
 * Imports PLU data for a task's stores from a database. It reads an XML import configuration and
 * loads the SQL text file that the configuration names. That SQL runs once per store with a shopid
 * filter through VanguardStoreAsyncHelper, and every PluEtImportWrapper collected from the
 * returned Futures goes to the inherited outputImportFile. Store numbers come from the task's
 * comma-separated store list and are resolved to store codes through StoreService. Failures at
 * each stage are returned as ImportTaskReturnCode values.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.domain.entity.Store;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.service.org.StoreService;
import com.mt.mtstar.task.group.importer.writemanager.VanguardStoreAsyncHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Vanguard Store 类型导入适配
 */
@Component
public class MTVanguardStoreImportAdaptor extends AbstractMTVanguardImportAdaptor {
    private static final Logger logger = LoggerFactory.getLogger(MTVanguardStoreImportAdaptor.class);

    @Resource
    private StoreService storeService;

    /**
     * Injected by the bean name importJaxb2Marshaller and used here only to read the import
     * configuration XML into MTImportConfiguration.
     */
    @Resource(name = "importJaxb2Marshaller")
    private Unmarshaller importUnmarshaller;

    @Resource
    VanguardStoreAsyncHelper vanguardStoreAsyncHelper;


    /**
     * Returns a code at each failed stage, and the outer finally logs the END line on every path,
     * including the early returns.
     */
    @Override
    public int doImport(String configFilePath) {
        logger.info("BEGIN Vanguard store adaptor import.");
        try {
            if (StringUtils.isEmpty(configFilePath)) {
                return ImportTaskReturnCode.CONFIGURATION_FILE_PATH_ERROR.value();
            }

            NamedParameterJdbcTemplate importJdbcTemplate = getJdbcTemplate();

            if (importJdbcTemplate == null) {
                return ImportTaskReturnCode.DBI_INIT_ERROR.value();
            }

            // Holds store number to store code, resolved before the configuration is read, so a
            // store lookup failure reports DBI_OPEN_DATABASE_ERROR even when the configuration is
            // also bad.
            Map<Integer, String> stores = null;
            try {
                stores = getImportStores();
            } catch (Exception e) {
                logger.error("Exception while importing stores.", e);
                return ImportTaskReturnCode.DBI_OPEN_DATABASE_ERROR.value();
            }

            MTImportConfiguration importConfiguration;
            String importSql = "";
            try {
                importConfiguration = (MTImportConfiguration) importUnmarshaller
                        .unmarshal(new StreamSource(configFilePath));
                if (StringUtils.isEmpty(importConfiguration.getSourceDataFolder())
                        || StringUtils.isEmpty(importConfiguration.getSourceDataFileName())) {
                    return ImportTaskReturnCode.IMPORT_FILE_PATH_ERROR.value();
                }

                String importSqlFilePath = new StringBuilder().append(importConfiguration.getSourceDataFolder())
                        .append(File.separator).append(importConfiguration.getSourceDataFileName()).toString();
                try {
                    // This overload of commons-io readFileToString uses the platform default
                    // charset. An empty SQL file is reported as DBI_OPEN_DATABASE_ERROR, not as a
                    // file error.
                    importSql = FileUtils.readFileToString(new File(importSqlFilePath));

                    if (StringUtils.isEmpty(importSql)) {
                        return ImportTaskReturnCode.DBI_OPEN_DATABASE_ERROR.value();
                    }
                } catch (IOException e) {
                    logger.error("Exception while reading import sql file.", e);
                    return ImportTaskReturnCode.OPEN_FILE_FAILED.value();
                }
            } catch (Exception e) {
                // Reached by any other failure, such as an unreadable configuration or a failed
                // cast to MTImportConfiguration. IOExceptions from the SQL file are caught first
                // by the inner handler.
                logger.error(new StringBuilder("error in reading import configuration: ").append(e).toString());
                return ImportTaskReturnCode.LOAD_CONFIGURATION_ERROR.value();
            }

            String sql;

            // Holds one Future per store; every store's request is made before any result is
            // awaited.
            Collection<Future<ImportAdaptorAsyncParseResultDto>> asyncQueryParseDtos = new ArrayList<>();

            // Builds one query per store: SQL text select * from plu with store code S01 becomes
            // select * from plu where shopid = 'S01'. With no stores, no query runs and an empty
            // collection is output.
            for (Map.Entry<Integer, String> store : stores.entrySet()) {
                // store code is embedded in a quoted literal, so single quotes are doubled
                sql = new StringBuilder(importSql).append(" where shopid = '")
                        .append(store.getValue().replace("'", "''")).append("'").toString();

                asyncQueryParseDtos.add(vanguardStoreAsyncHelper.queryParsePluEtByStore(importJdbcTemplate,
                        sql, store.getKey()));
            }

            Collection<PluEtImportWrapper> totalVanguardImportBeans = new ArrayList<>();
            try {
                logger.info("BEGIN async parse join.");
                // Joins the Futures in store-map order; the first unsuccessful result returns its
                // own code and discards everything gathered so far.
                for (Future<ImportAdaptorAsyncParseResultDto> resultDto : asyncQueryParseDtos) {
                    ImportAdaptorAsyncParseResultDto dto = resultDto.get();
                    if (!dto.isSuccessful()) {
                        logger.warn("Async parse failed.");
                        return dto.getReturnCode();
                    }
                    totalVanguardImportBeans.addAll(dto.getWrappers());
                }
                logger.info("END async parse join.");
            } catch (Exception e) {
                logger.error("Exception while get async results.", e);
                return ImportTaskReturnCode.EXECUTE_QUERY_ERROR.value();
            }

            return outputImportFile(importConfiguration, null, totalVanguardImportBeans, false);
        } finally {
            logger.info("END Vanguard store adaptor import.");
        }
    }

    /**
     * Turns the task's store list, such as 1,2,3, into a storeNo to storeCode map for stores whose
     * folderNo is 0. An empty list gives an empty map, and stores with an empty code are left out,
     * so they are never queried.
     */
    private Map<Integer, String> getImportStores() {
        Map<Integer, String> storeCodes = new HashMap<>();

        String storeString = taskImport.getTask().getStores();
        if (StringUtils.isEmpty(storeString)) {
            return storeCodes;
        }

        // Spring splits on commas without trimming, so each token goes as-is to
        // CheckUtils.checkStringToInteger.
        String[] storeNoStrings = StringUtils.commaDelimitedListToStringArray(storeString);

        Collection<Object> storeNos = new ArrayList<>();

        for (String string : storeNoStrings) {
            storeNos.add(CheckUtils.checkStringToInteger(string));
        }

        CommonFilter commonFilter = new CommonFilter();
        commonFilter.addWithin("storeNo", storeNos);
        commonFilter.addExact("folderNo", 0);

        List<Store> stores = storeService.list(commonFilter, null);

        for (Store store : stores) {
            if (!StringUtils.isEmpty(store.getStoreCode())) {
                storeCodes.put(store.getStoreNo(), store.getStoreCode());
            }
        }

        return storeCodes;
    }
}
