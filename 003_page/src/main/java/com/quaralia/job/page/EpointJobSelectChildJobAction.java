/*
 * Backs a grid for choosing the child jobs of one job. pageLoad takes the current job's guid and
 * its existing child ids from the request. The grid pages through all jobs, optionally filtered by
 * jobDesc, and leaves out the current job. It pre-marks rows whose guid is among the existing
 * children. saveSelected joins the selected rows' guids and descriptions into comma-separated
 * strings for the page.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.enums.TriggerStatus;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 子任务选择页面action
 *
 */
@RestController("epointjobselectchildjobaction")
@Scope("request")
public class EpointJobSelectChildJobAction extends EpointJobAbstractAction
{

    /**
     * The model is built once per request on first access and reused afterwards, so saveSelected
     * sees the same model and rows as the grid.
     */
    private DataGridModel<Record> model;

    private String jobGuid;

    private String jobDesc;

    private String childJobIds;
    
    @Override
    public void pageLoad() {
        // childJobIds is expected as guids separated by commas, the same shape that saveSelected
        // returns.
        jobGuid = getRequestParameter("jobGuid");
        childJobIds = getRequestParameter("childJobIds");
    }
    
    /**
     * getDataGridData:获取数据内容列表
     * 
     */
    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> rList = new ArrayList<>();
                    // The job list is requested for all trigger statuses. Only the description
                    // filter, passed through queryValue, narrows it.
                    ReturnT<PageData<JobInfoVO>> returnT = epointJobClient.pageJobList(first, pageSize, "", TriggerStatus.所有.getStatus(), queryValue(jobDesc), "", "");
                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        List<JobInfoVO> jobList = returnT.getContent().getData();
                        for (JobInfoVO vo : jobList) {
                            // A job cannot be picked as its own child, so its row is dropped from
                            // the page.
                            if (!jobGuid.equals(vo.getJobGuid())) {
                                rList.add(VORecordConvert.VO2Record(vo));
                            }
                        }

                        for (Record record : rList) {
                            // A row is marked selected when its guid equals one of the
                            // comma-separated ids. For example, "a,b" marks the rows for a and b.
                            if (StringUtil.isNotBlank(childJobIds)) {
                                String[] arr = childJobIds.split(",");
                                for (String childJobId : arr) {
                                    if (childJobId.equals(record.get("jobGuid"))) {
                                        record.set("isSelected", true);
                                    }
                                }
                            }
                        }
                        
                        // The row count is the server's filtered total, and the row dropped for
                        // the current job is not subtracted from it.
                        setRowCount(returnT.getContent().getRecordsFiltered());
                    }
                    else {
                        addCallbackParam("msg", "任务数据获取出现问题: " + returnT.getMsg());

                    }
                    return rList;
                }
            };
        }
        return model;
    }

    /**
     * The selection is matched only against rows held by the grid model, so selected keys without
     * a loaded row are ignored.
     */
    public void saveSelected() {
        List<String> selectKeys = this.getDataGridData().getSelectKeys();
        if (selectKeys != null) {
            List<Record> all = this.getDataGridData().getWrappedData();
            StringBuffer idBuff = new StringBuffer();
            StringBuffer nameBuff = new StringBuffer();
            for (Record r : all) {
                if (selectKeys.contains(r.get("jobGuid"))) {
                    idBuff.append(r.get("jobGuid") + ",");
                    nameBuff.append(r.get("jobDesc") + ",");
                }
            }
            String childJobIdStr = idBuff.toString();
            String childJobNameStr = nameBuff.toString();
            if(StringUtil.isNotBlank(childJobIdStr) && StringUtil.isNotBlank(childJobNameStr)) {
                // Each part was appended with a trailing comma, and the last one is cut off. For
                // example, "a,b," becomes "a,b". When nothing matches, neither parameter is sent.
                addCallbackParam("childJobIdStr", childJobIdStr.substring(0, childJobIdStr.length() - 1));
                addCallbackParam("childJobNameStr", childJobNameStr.substring(0, childJobNameStr.length() - 1));
            }
        }
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

}
