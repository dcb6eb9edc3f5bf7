/*
 * Backs a page that runs a DAG process once by hand. pageLoad looks up the process named by the
 * dagGuid request parameter and hands its stored executorParam to the page as a callback value, or
 * an error message if the lookup fails. triggerDag then sends dagGuid, read from the request
 * again, with the bound categoryField, dailyDagDate and executorParam to
 * epointJobClient.triggerDagProcess and reports the outcome.
 */
package com.quaralia.job.page;

import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.ReturnT;

import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagtriggeraction")
@Scope("request")
public class EpointJobDagTriggerAction extends EpointJobAbstractAction {

    /**
     * Bound from the page and passed on unchanged; the trigger call receives null when the page
     * set nothing.
     */
    private Date dailyDagDate;

    private String categoryField;

    private String executorParam;

    @Override
    public void pageLoad() {
        ReturnT<DagProcessVO> rtn = epointJobClient.findProcess(this.getRequestParameter("dagGuid"));
        if (rtn.success()) {
            addCallbackParam("executorParam", rtn.getContent().getExecutorParam());
        }else{
            addCallbackParam("msg", "数据异常：" + rtn.getMsg());
        }
    }


    /**
     * Because the action is request-scoped, dagGuid must be present in this call's request too,
     * not only on page load.
     */
    public void triggerDag() {
        ReturnT<String> res = epointJobClient
                .triggerDagProcess(getRequestParameter("dagGuid"), categoryField, dailyDagDate,
                        executorParam);
        if (res.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("success", "success");
            addCallbackParam("msg", "成功执行");
        } else {
            addCallbackParam("msg", "手动执行一次任务失败, 错误信息：" + res.getMsg());
        }
    }

    public Date getDailyDagDate() {
        return dailyDagDate;
    }

    public void setDailyDagDate(Date dailyDagDate) {
        this.dailyDagDate = dailyDagDate;
    }
    public String getCategoryField() {
        return categoryField;
    }

    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }
    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

}
