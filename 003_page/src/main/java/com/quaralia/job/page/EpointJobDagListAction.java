/*
 * Backs the DAG process list page. The grid model pulls one page of processes from the job client,
 * filtered by trigger status, description and author. del, startProcess and stopProcess each pass
 * a single process guid to the client and report the outcome as a "msg" callback parameter.
 * pageLoad seeds the filter fields that the fetch reads, and the setters let the page change them
 * between fetches. nextTriggerTime is a standalone helper that previews the upcoming fire times of
 * a cron string.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.job.common.enums.TriggerStatus;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdaglistaction")
@Scope("request")
public class EpointJobDagListAction extends EpointJobAbstractAction {
    /**
     * Upper bound on how many upcoming fire times nextTriggerTime computes; fewer are listed when
     * the expression runs out of future matches.
     */
    private static final int NUMBER_OF_CYCLES = 4;
    /**
     * Built lazily on the first getDataGridData call and then reused; its anonymous fetchData
     * reads the enclosing fields on each call, so it always sees the current filter values rather
     * than ones captured at creation.
     */
    private DataGridModel<Record> model;
    private List<SelectItem> triggerStatusList;
    /**
     * Filter values sent with every page fetch; pageLoad resets all three to their defaults.
     */
    private int triggerStatus;
    private String jobDesc;
    private String author;

    @Override
    public void pageLoad() {
        // Empty strings, not null, so the text filters start blank; both pass through queryValue
        // before reaching the client.
        this.jobDesc = "";
        this.author = "";
        this.triggerStatus = TriggerStatus.所有.getStatus();
    }

    public DataGridModel<Record> getDataGridData() {
        if (this.model == null) {
            this.model = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    ReturnT<PageData<DagProcessVO>> returnT = epointJobClient.pageProcessList(first, pageSize,
                            triggerStatus, 0, queryValue(jobDesc), queryValue(author));
                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        PageData<DagProcessVO> pageData = returnT.getContent();
                        // The row count comes from the filtered total, so paging follows the
                        // active filters rather than the full process count.
                        setRowCount(pageData.getRecordsFiltered());
                        return VORecordConvert.vo2RecordList(pageData.getData());
                    } else {
                        // On failure no row count is set and null is returned, and the client's
                        // message is passed back to the page.
                        addCallbackParam("msg", "DAG主流程任务数据获取出现问题: " + returnT.getMsg());
                        return null;
                    }
                }
            };
        }
        return model;
    }

    public void del(String dagGuid) {
        // Only the callback message changes here; nothing in this method reloads the grid model.
        ReturnT<String> res = this.epointJobClient.removeProcess(dagGuid);
        if (res.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", "成功删除");
        } else {
            addCallbackParam("msg", "删除DAG流程失败,问题信息: " + res.getMsg());
        }
    }

    /**
     * 启动流程
     */
    public void startProcess(String dagGuid) {
        ReturnT<String> res = this.epointJobClient.startDagProcess(dagGuid);
        if (res.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", "成功启动dag流程");
        } else {
            addCallbackParam("msg", "启动dag流程失败,问题信息：" + res.getMsg());
        }
    }

    /**
     * 停止流程
     */
    public void stopProcess(String dagGuid) {
        ReturnT<String> res = this.epointJobClient.stopDagProcess(dagGuid);
        if (res.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", "成功停止dag流程");
        } else {
            addCallbackParam("msg", "停止dag流程失败,问题信息：" + res.getMsg());
        }
    }

    public List<SelectItem> getTriggerStatusList() {
        if (triggerStatusList == null) {
            triggerStatusList = new ArrayList<SelectItem>();

            // One option per enum constant in declaration order: the value is the numeric status
            // that setTriggerStatus later receives, and the label is the raw constant name.
            for (TriggerStatus status : TriggerStatus.values()) {
                triggerStatusList.add(new SelectItem(status.getStatus(), status.name()));
            }
        }
        return triggerStatusList;
    }

    /**
     * Builds an HTML message that starts with the current time and then lists up to four next fire
     * times, each computed from the previous one. Example: for "0 0 * * * ?" at 10:15:30 the loop
     * yields 11:00:00, 12:00:00, 13:00:00 and 14:00:00.
     */
    public void nextTriggerTime(String cron) {
        List<String> result = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        try {
            // An unparsable expression throws ParseException; only the error message is sent, and
            // the partly built buffer is dropped.
            CronExpression cronExpression = new CronExpression(cron);
            Date lastTime = new Date();
            sb.append("当前时间：<br/>");
            sb.append(EpointDateUtil.convertDate2String(lastTime, "yyyy-MM-dd HH:mm:ss") + "<br/>");
            for (int i = 0; i < NUMBER_OF_CYCLES; i++) {
                lastTime = cronExpression.getNextValidTimeAfter(lastTime);
                // getNextValidTimeAfter returns null once the expression has no later match, for
                // example a cron pinned to a past year, and that ends the list early.
                if (lastTime == null)
                    break;
                result.add(DateUtil.formatDateTime(lastTime));
            }
        } catch (ParseException e) {
            addCallbackParam("msg", "Cron格式非法");
            return;
        }
        sb.append("后续调度时间：<br/>");
        for (String s : result) {
            sb.append(s);
            sb.append("<br/>");
        }

        addCallbackParam("msg", sb.toString());

    }

    public int getTriggerStatus() {
        return triggerStatus;
    }

    public void setTriggerStatus(int triggerStatus) {
        this.triggerStatus = triggerStatus;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

}
