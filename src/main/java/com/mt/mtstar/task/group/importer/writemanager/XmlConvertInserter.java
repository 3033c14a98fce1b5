/*
 * Loads one parsed XML file into the database on the async executor. It unmarshals the file into a
 * Data object, converts it with a Vanguard store writer into rows staged under folder -999, and
 * batch-inserts them. Each call builds its own wrapper writer around the shared base writer and
 * clears that wrapper's cache afterwards, so VanguardStoreAsyncHelper can run many files at once.
 * Success or failure comes back as a Boolean future instead of an exception.
 */
package com.mt.mtstar.task.group.importer.writemanager;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.task.batchwriter.BatchWriter;
import com.mt.mtstar.task.batchwriter.EtBatchWriter;
import com.mt.mtstar.task.batchwriter.PluBatchWriter;
import com.mt.mtstar.task.batchwriter.adaptor.VanguardStoreEtBatchWriter;
import com.mt.mtstar.task.batchwriter.adaptor.VanguardStorePluBatchWriter;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

@Component
/* package */class XmlConvertInserter
{
    private static final Logger logger = LoggerFactory.getLogger(XmlConvertInserter.class);

    /**
     * The file must unmarshal to Data; otherwise the cast fails and the call returns false.
     */
    @Resource(name = "jaxb2Marshaller")
    protected Unmarshaller unmarshaller;

    // Insert的异步设置
    @Async
    public Future<Boolean> processXml(Date now, String dataType, File dataFile, BatchWriter baseWriter, List<Object> importArgs)
    {
        // Declared outside the try so that finally can clear whichever wrapper was built.
        BatchWriter writer = null;
        try
        {
            Data data = (Data) unmarshaller.unmarshal(new StreamSource(dataFile));
            if (DataTypeEnum.PLU.value().equals(dataType))
            {
                writer = new VanguardStorePluBatchWriter((PluBatchWriter) baseWriter);
            }
            else if (DataTypeEnum.ET.value().equals(dataType))
            {
                writer = new VanguardStoreEtBatchWriter((EtBatchWriter) baseWriter);
            }

            // Any type other than PLU or ET leaves writer null, so the call fails here and returns
            // false.
            writer.convertFromProxy(data, now, -999, -998, importArgs);

            logger.debug("BEGIN XML convert batch create from {}", dataFile.getName());
            long begin = System.currentTimeMillis();
            writer.batchCreate();
            long end = System.currentTimeMillis();
            logger.debug("{} ms to insert {}.", end - begin, dataFile.getName());
            logger.debug("END XML convert batch create from {}", dataFile.getName());

            // For super-big data inserting.
            writer.clearCache();
        }
        catch (Throwable e)
        {
            logger.error("Exception converting xml and inseting to database.", e);
            return new AsyncResult<Boolean>(false);
        }
        finally
        {
            if (writer != null)
            {
                // This runs on failure as well, so the wrapper's cache is released even when the
                // insert throws.
                writer.clearCache();
            }
        }
        return new AsyncResult<Boolean>(true);
    }
}
