/*
 * Checks that BeanUtils.staticCopyProperties answers a null source with an
 * IllegalArgumentException instead of building a copy.
 */
package com.quaralia.job.common.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quaralia.job.common.vo.JobGroupVO;

import org.junit.jupiter.api.Test;

class BeanUtilsTest {

    @Test
    void missingSourceIsAnIllegalArgument() {
        assertThrows(IllegalArgumentException.class, () -> BeanUtils.staticCopyProperties(null, JobGroupVO.class));
    }
}
