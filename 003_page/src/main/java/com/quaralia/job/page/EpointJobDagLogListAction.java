/*
 * Backs the run log page for one DAG process. pageLoad takes dagGuid from the request and resets
 * the status and date filters. The lazily built grid model then sends those filters with each page
 * request to the job client and converts the returned instances into records. A failed fetch
 * yields an empty page and a callback message instead of an exception.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.DagInstanceVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.LogStatus;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagloglistaction")
@Scope("request")
public class EpointJobDagLogListAction extends EpointJobAbstractAction {
    private DataGridModel<Record> model;
    private String dagGuid;
    private int status;
    private String startDate;
    private String endDate;
    private List<SelectItem> statusList;

    @Override
    public void pageLoad() {
        this.startDate = "";
        this.endDate = "";
        this.status = LogStatus.所有.getStatus();

        dagGuid = getRequestParameter("dagGuid");
        // A missing or blank parameter becomes an empty string, so the fetch never sends null as
        // the process guid.
        if (StringUtil.isBlank(dagGuid)) {
            dagGuid = "";
        }

    }

    /**
     * 分页查询
     */
    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Sort arguments are ignored. A blank date string becomes null, which leaves
                    // that bound open; a non-blank one is parsed with DateUtil.parseDateTime.
                    ReturnT<PageData<DagInstanceVO>> returnT = epointJobClient.pageProcessInstanceList(first, pageSize,
                            dagGuid, status,
                            StringUtil.isBlank(startDate) ? null : DateUtil.parseDateTime(startDate),
                            StringUtil.isBlank(endDate) ? null : DateUtil.parseDateTime(endDate));

                    // Starts as an empty list so that a failed call still hands the grid zero rows
                    // rather than null; in that case setRowCount is not called.
                    List<DagInstanceVO> logList = new ArrayList<DagInstanceVO>();
                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        logList = returnT.getContent().getData();
                        setRowCount(returnT.getContent().getRecordsFiltered());
                    } else {
                        addCallbackParam("msg", "DAG流程日志数据获取出现问题： " + returnT.getMsg());
                    }
                    return VORecordConvert.vo2RecordList(logList);
                }
            };
        }
        return model;
    }

    public List<SelectItem> getStatusList() {
        if (statusList == null) {
            statusList = new ArrayList<SelectItem>();

            for (LogStatus s : LogStatus.values()) {
                // Leaves out the two constants whose names equal these literals and keeps the
                // remaining statuses in enum order, with the numeric status as the value and the
                // name as the label.
                if (!"触发失败".equals(s.name()) && !"执行失败".equals(s.name())) {
                    statusList.add(new SelectItem(s.getStatus(), s.name()));
                }
            }
        }
        return statusList;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
