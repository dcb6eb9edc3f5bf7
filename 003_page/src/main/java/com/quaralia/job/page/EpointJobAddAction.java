/*
 * Request-scoped form controller for creating or editing one scheduled job. pageLoad reads the
 * jobGuid parameter. With a value, it loads the job through the job client, converts it to the
 * Record dataBean and sends flags that decide which fields the page shows. Without a value, it
 * marks the page as a new entry. The page binds to dataBean through getDataBean and setDataBean,
 * and add or update converts it back to a JobInfoVO for the client. Drop-down options come from
 * enum values, or from the registry client for executor groups and handlers.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.enums.ExecutorBlockStrategyEnum;
import com.quaralia.job.common.enums.ExecutorRouteStrategyEnum;
import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.enums.SchedulerBlockStrategyEnum;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务信息页面
 *
 */
@RestController("epointjobaddaction")
@Scope("request")
public class EpointJobAddAction extends EpointJobAbstractAction
{
    /**
     * Form data shared by pageLoad, the option getters and add/update. When it is null,
     * getDataBean fills it with new-job defaults.
     */
    private Record dataBean;

    /**
     * Option lists are built on the first getter call and then reused for the rest of this
     * request-scoped instance.
     */
    private List<SelectItem> glueTypeList;
    private List<SelectItem> executorRouteStrategyList;
    private List<SelectItem> executorBlockStrategyList;
    private List<SelectItem> schedulerBlockStrategyList;
    private List<SelectItem> jobGroupList;

    @Override
    public void pageLoad() {
        String jobGuid = getRequestParameter("jobGuid");
        if (StringUtil.isNotBlank(jobGuid)) {
            // If this lookup fails, dataBean stays null, so getDataBean later returns new-job
            // defaults while edit is still sent as true.
            ReturnT<JobInfoVO> returnT = epointJobClient.findJob(jobGuid);
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                JobInfoVO jobInfoVO = returnT.getContent();
                // These flags are sent only when true. When a condition does not hold, the
                // parameter is absent rather than false.
                if (ExecutorRouteStrategyEnum.STATIC.name().equals(jobInfoVO.getExecutorRouteStrategy())) { // 没有选中静态的则隐藏
                    addCallbackParam("showStaticExecutorAddress", true);
                }
                if (!GlueTypeEnum.JAVA.name().equals(jobInfoVO.getGlueType())) { // 如果不是JAVA则显示源码
                    addCallbackParam("showGlueSource", true);
                }
                // 如果子任务ID不为空，则显示子任务信息
                if (StringUtil.isNotBlank(jobInfoVO.getChildJobId())) {
                    // The whole child id string goes to findJobs in one call and is echoed back
                    // unchanged as childJobIdStr.
                    ReturnT<List<JobInfoVO>> rt = epointJobClient.findJobs(jobInfoVO.getChildJobId());
                    if (rt.getCode() == ReturnT.SUCCESS_CODE) {

                        List<JobInfoVO> voList = rt.getContent();
                        // Each name is followed by a comma, and substring then drops the last
                        // character. For example, "A,B," becomes "A,B"; no job found gives "".
                        StringBuffer nameBuff = new StringBuffer();
                        for (JobInfoVO vo : voList) {
                            nameBuff.append(vo.getJobDesc() + ",");
                        }
                        String childJobNameStr = nameBuff.toString(); // 子任务名称
                        addCallbackParam("childJobNameStr", childJobNameStr.isEmpty() ? childJobNameStr : childJobNameStr.substring(0, childJobNameStr.length() - 1));
                        addCallbackParam("childJobIdStr", jobInfoVO.getChildJobId());// 子任务ID串

                    }
                    else {
                        addCallbackParam("msg", "获取子任务信息出现问题：" + rt.getMsg());
                    }
                }
                // The job still loads into dataBean when the child lookup fails, so the page can
                // receive both a msg and the data.
                dataBean = VORecordConvert.VO2Record(jobInfoVO);
            }
            else {
                addCallbackParam("msg", "获取所选任务信息出现问题：" + returnT.getMsg());
            }

            addCallbackParam("edit", true);
        }
        else {
            // For a new job, the page receives the three script glue-type constants. dataBean is
            // left as it is, and getDataBean supplies defaults.
            addCallbackParam("edit", false);
            addCallbackParam("groovycode", GlueTypeEnum.GROOVYCODE);
            addCallbackParam("pythoncode", GlueTypeEnum.PYTHONCODE);
            addCallbackParam("shellcode", GlueTypeEnum.SHELLCODE);
        }
    }

    public void add() {
        // A null conversion result counts as bad input, and nothing is sent to the client.
        JobInfoVO jobInfoVO = VORecordConvert.Record2VO(dataBean, JobInfoVO.class);
        if (jobInfoVO == null) {
            addCallbackParam("msg", "输入数据异常");
            return;
        }
        if (StringUtil.isBlank(jobInfoVO.getJobGuid())) {
            // A blank guid gets a random UUID, so every job that reaches addJob has a key.
            jobInfoVO.setJobGuid(UUID.randomUUID().toString());
        }
        ReturnT<String> returnT = epointJobClient.addJob(jobInfoVO);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", l("新增成功"));
            addCallbackParam("success", "success");
        }
        else {
            addCallbackParam("msg", "新增失败,错误信息:" + returnT.getMsg());
        }
        // Cleared after any addJob call, whether it succeeded or failed, so the next getDataBean
        // in this request yields fresh defaults. The early return above leaves it untouched.
        dataBean = null;
    }

    public void update() {
        // Unlike add, no guid is generated here; the bound jobGuid is sent as it is.
        JobInfoVO jobInfoVO = VORecordConvert.Record2VO(dataBean, JobInfoVO.class);
        if (jobInfoVO == null) {
            addCallbackParam("msg", "输入数据异常");
            return;
        }
        ReturnT<String> returnT = epointJobClient.updateJob(jobInfoVO);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", l("修改成功"));
            addCallbackParam("success", "success");
        }
        else {
            addCallbackParam("msg", "修改失败,错误信息:" + returnT.getMsg());
        }
    }

    public List<SelectItem> getExecutorRouteStrategyList() {

        // Each option uses the enum constant name as its value and the enum's title as its label.
        if (executorRouteStrategyList == null) {
            executorRouteStrategyList = new ArrayList<>();
            for (ExecutorRouteStrategyEnum route : ExecutorRouteStrategyEnum.values()) {
                executorRouteStrategyList.add(new SelectItem(route.name(), route.getTitle()));
            }
        }
        return executorRouteStrategyList;
    }

    public List<SelectItem> getGlueTypeList() {

        if (glueTypeList == null) {
            glueTypeList = new ArrayList<>();
            for (GlueTypeEnum type : GlueTypeEnum.values()) {
                glueTypeList.add(new SelectItem(type.name(), type.getDesc()));
            }
        }
        return glueTypeList;
    }

    public List<SelectItem> getExecutorBlockStrategyList() {
        if (executorBlockStrategyList == null) {
            executorBlockStrategyList = new ArrayList<>();
            for (ExecutorBlockStrategyEnum strategy : ExecutorBlockStrategyEnum.values()) {
                executorBlockStrategyList.add(new SelectItem(strategy.name(), strategy.getTitle()));
            }
        }
        return executorBlockStrategyList;
    }

    public List<SelectItem> getSchedulerBlockStrategyList() {
        if (schedulerBlockStrategyList == null) {
            schedulerBlockStrategyList = new ArrayList<>();
            for (SchedulerBlockStrategyEnum strategy : SchedulerBlockStrategyEnum.values()) {
                schedulerBlockStrategyList.add(new SelectItem(strategy.name(), strategy.getTitle()));
            }
        }
        return schedulerBlockStrategyList;
    }

    public List<SelectItem> getJobGroupList() {
        if (jobGroupList == null) {
            jobGroupList = new ArrayList<>();
            // Each executor group's app name serves as both value and label. On failure the empty
            // list is still cached, so the registry is not asked again in this request.
            ReturnT<List<JobGroupVO>> returnT = registryclient.findAllExecutor();
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                for (JobGroupVO jobGroup : returnT.getContent()) {
                    jobGroupList.add(new SelectItem(jobGroup.getAppName(), jobGroup.getAppName()));
                }
            }
            else {
                addCallbackParam("msg", "执行器组获取出现问题: " + returnT.getMsg());
            }
        }
        return jobGroupList;
    }

    /**
     * 获取执行器组下的执行器
     */
    public List<SelectItem> getJobHandlerList() {
        // Reads the field directly rather than through getDataBean, so dataBean must already be
        // set. The list is rebuilt on every call and is not cached.
        List<SelectItem> jobHandlerList = new ArrayList<>();
        String groupName = dataBean.getStr("groupName");
        // A blank group name or a failed registry lookup gives an empty list.
        if (StringUtil.isBlank(groupName)) {
            return jobHandlerList;
        }
        ReturnT<List<String>> rtn = registryclient.findJobHandler(groupName);
        if (!rtn.success()) {
            return jobHandlerList;
        }

        for (String jobHandler : rtn.getContent()) {
            jobHandlerList.add(new SelectItem(jobHandler, jobHandler));
        }

        //如果选中的执行器不在该组下面，则追加到列表末尾
        if (StringUtil.isNotBlank(dataBean.getStr("executorHandler"))
                && !rtn.getContent().contains(dataBean.getStr("executorHandler"))) {
            // For example, if the saved handler is X and the group reports A and B, the options
            // become A, B, X, so the saved value still has an entry.
            jobHandlerList.add(new SelectItem(dataBean.getStr("executorHandler"), dataBean.getStr("executorHandler")));
        }
        return jobHandlerList;
    }

    public Record getDataBean() {
        if (dataBean == null) {
            // New-job defaults are FIRST routing, JAVA glue type, serial execution, discard-later
            // scheduler blocking, and the session user's display name as author.
            JobInfoVO jobInfoVO = new JobInfoVO();
            jobInfoVO.setExecutorRouteStrategy(ExecutorRouteStrategyEnum.FIRST.name());
            jobInfoVO.setGlueType(GlueTypeEnum.JAVA.name());
            jobInfoVO.setExecutorBlockStrategy(ExecutorBlockStrategyEnum.SERIAL_EXECUTION.name());
            jobInfoVO.setSchedulerBlockStrategy(SchedulerBlockStrategyEnum.DISCARD_LATER.name());
            jobInfoVO.setAuthor(userSession.getDisplayName());
            dataBean = VORecordConvert.VO2Record(jobInfoVO);
        }
        return dataBean;
    }

    public void setDataBean(Record dataBean) {
        this.dataBean = dataBean;
    }
}
