/*
 * Backs a request-scoped page that loads the executor parameter of a job or a DAG task and then
 * runs that target once by hand. pageLoad reads type and guid from the request, fetches the target
 * through the inherited epointJobClient and keeps its executor parameter. triggerJob or
 * triggerTask then sends guid and that parameter to the scheduler. Every result reaches the page
 * as callback parameters: msg on failure, and success only when a trigger succeeds.
 */
package com.quaralia.job.page;

import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.ReturnT;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 调度中心操作
 */
@RestController("epointjobtriggeraction")
@Scope("request")
public class EpointJobTriggerAction extends EpointJobAbstractAction
{

    private String executorParam;
    private String guid;

    @Override
    public void pageLoad()
    {
        String type = getRequestParameter("type");
        guid = getRequestParameter("guid");
        // Type "0" selects a job and "2" a DAG task. Any other value, a missing one included, only
        // adds the error message and leaves executorParam unset.
        if ("0".equals(type)) {
            ReturnT<JobInfoVO> returnT = epointJobClient.findJob(guid);
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                JobInfoVO info = returnT.getContent();
                this.executorParam = info.getExecutorParam();
            }
            else {
                addCallbackParam("msg", "获取所选任务信息出现问题: " + returnT.getMsg());
            }
        }
        else if ("2".equals(type)) {
            ReturnT<DagTaskVO> returnT = epointJobClient.findDagTask(guid);
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                DagTaskVO task = returnT.getContent();
                this.executorParam = task.getExecutorParam();
            }
            else {
                addCallbackParam("msg", "获取所选任务信息出现问题: " + returnT.getMsg());
            }
        }
        else {
            addCallbackParam("msg", "转递错误type类型！");
        }
        addCallbackParam("type", type);
    }

    public void triggerTask()
    {
        // Reads guid and executorParam from this instance. Because the bean is request scoped,
        // both must be filled in the same request, by pageLoad or through the setters.
        ReturnT<String> res = epointJobClient.triggerDagTask(this.guid, this.executorParam);
        if (res.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("success", "success");
            addCallbackParam("msg", "成功在流程外执行一次dag任务节点");
        }
        else {
            addCallbackParam("msg", "执行失败,问题信息：" + res.getMsg());
        }
    }

    /**
     * 手动触发任务,参数和任务配置参数一致
     */
    public void triggerJob()
    {
        // A job is triggered with the parameter as held here, so a value changed through
        // setExecutorParam overrides the one loaded from the job.
        ReturnT<String> res = epointJobClient.triggerJob(this.guid, this.executorParam);
        if (res.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("success", "success");
            addCallbackParam("msg", "成功执行");
        }
        else {
            addCallbackParam("msg", "手动执行一次任务失败, 错误信息：" + res.getMsg());
        }
    }

    public String getExecutorParam()
    {
        return executorParam;
    }

    public void setExecutorParam(String executorParam)
    {
        this.executorParam = executorParam;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }
	
}
