/*
 * Declares five calls, each answering with a ReturnT: beat, idle beat and kill by job id, run with
 * a TriggerParam, and a log read starting at a given line number.
 */
package com.quaralia.job.common.rpc.scheduler;

import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.ReturnT;

public interface ExecutorBiz {

    /**
     * beat
     */
    ReturnT<String> beat();

    /**
     * idle beat
     */
    ReturnT<String> idleBeat(int jobId);

    /**
     * run
     */
    ReturnT<String> run(TriggerParam triggerParam);

    /**
     * kill
     */
    ReturnT<String> kill(int jobId);

    /**
     * log
     */
    ReturnT<LogResult> log(long logDateTim, long logId, int fromLineNum);

}
