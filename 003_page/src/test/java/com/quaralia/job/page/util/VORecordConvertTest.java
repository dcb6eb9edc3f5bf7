/*
 * Converts between JobInfoVO and Record in both directions, covering text values, null elements
 * and values that cannot be converted.
 */
package com.quaralia.job.page.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.core.grammar.Record;
import com.quaralia.job.common.vo.JobInfoVO;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class VORecordConvertTest {

    @Test
    void voBecomesARecordOfItsFieldsAndComesBack() {
        JobInfoVO job = new JobInfoVO();
        job.setJobGuid("g1");
        job.setExecutorTimeout(30);
        Record record = VORecordConvert.VO2Record(job);
        assertEquals("g1", record.get("jobGuid"));
        assertEquals(30, record.get("executorTimeout"));
        // Fields left null still appear as keys.
        assertTrue(record.containsKey("jobDesc"));

        // values bound from a page arrive as text
        record.set("executorFailRetryCount", "3");
        JobInfoVO back = VORecordConvert.Record2VO(record, JobInfoVO.class);
        assertEquals("g1", back.getJobGuid());
        // The text "3" is converted to the int field, and untouched fields such as the timeout
        // keep 30.
        assertEquals(3, back.getExecutorFailRetryCount());
        assertEquals(30, back.getExecutorTimeout());
    }

    @Test
    void nullsAndUnreadableValuesKeepTheirPlaces() {
        // A null element maps to an empty Record at the same index, so the list keeps its size.
        List<Record> records = VORecordConvert.vo2RecordList(Arrays.asList(null, new JobInfoVO()));
        assertTrue(records.get(0).isEmpty());
        assertEquals(2, records.size());
        assertNull(VORecordConvert.vo2RecordList(null));
        Record bad = new Record();
        bad.set("executorTimeout", "soon");
        // A value that cannot become a number makes the whole conversion return null rather than
        // throw.
        assertNull(VORecordConvert.Record2VO(bad, JobInfoVO.class));
    }
}
