/*
 * Backs a paged, filterable list of executor groups with a delete action. pageLoad clears the
 * appName and title filters. The grid model built on the first call to getDataGridData passes both
 * filters through queryValue to registryclient.pageExecutorList on every fetch. del removes one
 * executor by its appName and reports the outcome as a callback message.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobexecutorlistaction")
@Scope("request")
public class EpointJobExecutorListAction extends EpointJobAbstractAction {

    private DataGridModel<Record> model;

    private String appName;

    private String title;

    @Override
    public void pageLoad() {
        appName = "";
        title = "";
    }

    public DataGridModel<Record> getDataGridData() {

        if (model == null) {
            model = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The filtered total from the response, not the page length, sets the row
                    // count so the grid can page; on failure the list stays empty and the row
                    // count is not set.
                    ReturnT<PageData<JobGroupVO>> returnT = registryclient
                            .pageExecutorList(first, pageSize, queryValue(appName), queryValue(title));
                    List<JobGroupVO> groupList = new ArrayList<>();
                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        groupList = returnT.getContent().getData();
                        setRowCount(returnT.getContent().getRecordsFiltered());
                    } else {
                        addCallbackParam("msg", "执行器数据获取出现问题" + returnT.getMsg());
                    }
                    return VORecordConvert.vo2RecordList(groupList);
                }
            };
        }
        return model;
    }

    /**
     * Takes the name from the caller rather than the appName filter field, which it shadows, and
     * sets only a message, with no success flag.
     */
    public void del(String appName) {
        ReturnT<String> res = registryclient.removeExecutor(appName);
        if (res.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", "成功删除执行器");
        } else {
            addCallbackParam("msg", "删除执行器失败,错误信息：" + res.getMsg());
        }
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
