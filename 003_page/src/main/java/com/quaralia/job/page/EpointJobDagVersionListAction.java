/*
 * Backs a paged list of versions of one DAG process, filtered by status and a date range. pageLoad
 * clears the dates, sets status to the all-statuses value and reads dagGuid from the request,
 * using an empty string when it is blank. The lazily built grid model sends these fields to
 * epointJobClient.pageProcessVersionList on each fetch and converts the returned versions to
 * records. The status drop-down reuses LogStatus without its two failure entries.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.DagVersionVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.LogStatus;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagversionlistaction")
@Scope("request")
public class EpointJobDagVersionListAction extends EpointJobAbstractAction {

    private DataGridModel<Record> model;

    private String dagGuid;

    /**
     * Holds a LogStatus value; the options from getStatusList never include the two failure
     * statuses.
     */
    private int status;

    private String startDate;

    private String endDate;

    private List<SelectItem> statusList;


    @Override
    public void pageLoad() {

        startDate = "";
        endDate = "";
        status = LogStatus.所有.getStatus();
        dagGuid = this.getRequestParameter("dagGuid");
        if (StringUtil.isBlank(dagGuid)) {
            dagGuid = "";
        }
    }

    public DataGridModel<Record> getDataGridData() {

        if (model == null) {
            model = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The 0 and null arguments are the same on every fetch; blank dates are sent
                    // as null and others are parsed by DateUtil.parseDateTime.
                    ReturnT<PageData<DagVersionVO>> returnT = epointJobClient
                            .pageProcessVersionList(first, pageSize, dagGuid, status, 0, null,
                                    StringUtil.isBlank(startDate) ? null : DateUtil.parseDateTime(startDate),
                                    StringUtil.isBlank(endDate) ? null : DateUtil.parseDateTime(endDate));
                    // Starts empty so a failed response still goes through the conversion below
                    // and yields an empty row list.
                    List<DagVersionVO> versionList = new ArrayList<>();
                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        versionList = returnT.getContent().getData();
                        setRowCount(returnT.getContent().getRecordsFiltered());
                    } else {
                        addCallbackParam("msg", "DAG流程日志数据获取出现问题： " + returnT.getMsg());
                    }
                    return VORecordConvert.vo2RecordList(versionList);
                }
            };
        }
        return model;
    }

    public List<SelectItem> getStatusList() {
        if (statusList == null) {
            statusList = new ArrayList<>();
            for (LogStatus l : LogStatus.values()) {
                // Entries are skipped by comparing constant names, so renaming either failure
                // constant in LogStatus would bring it back into this list.
                if ("触发失败".equals(l.name()) || "执行失败".equals(l.name())) {
                    continue;
                }
                statusList.add(new SelectItem(l.getStatus(), l.name()));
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
