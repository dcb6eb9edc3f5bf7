/*
 * Backs the add/edit form for one DAG task node. pageLoad uses the taskGuid request parameter to
 * choose between add and edit, then loads or builds a DagTaskVO and keeps it as the dataBean
 * record the form binds to. save converts that record back and calls add or update on the job
 * client according to isAdd. The select-list getters build options from enums and from the
 * registry client, and the handler list depends on the groupName held in dataBean. If dagGuid is
 * missing or the lookup fails, dataBean stays null.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.enums.ExecutorRouteStrategyEnum;
import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.enums.TriggerCondition;
import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagtaskaddaction")
@Scope("request")
public class EpointJobDagTaskAddAction extends EpointJobAbstractAction {

    /**
     * 维护的节点任务信息
     */
    private Record dataBean;

    private List<SelectItem> glueTypeList;

    private List<SelectItem> executorRouteStrategyList;

    private List<SelectItem> triggerConditionList;

    private List<SelectItem> jobGroupList;

    /**
     * 是否新增任务
     */
    private boolean isAdd;

    @Override
    public void pageLoad() {

        String dagTaskGuid = getRequestParameter("taskGuid");
        String dagGuid = getRequestParameter("dagGuid");

        // Without a dagGuid a task cannot be tied to a process, so pageLoad stops before any state
        // is set.
        if (StringUtil.isBlank(dagGuid)) {
            addCallbackParam("msg", "页面异常，请求参数dagGuid丢失！");
            return;
        }

        // A blank taskGuid means a new node; any non-blank value is treated as an existing node
        // and looked up.
        isAdd = StringUtil.isBlank(dagTaskGuid);

        DagTaskVO dagTaskVO;
        if (!isAdd) {
            ReturnT<DagTaskVO> findDagTaskRtn = this.epointJobClient.findDagTask(dagTaskGuid);
            if (!findDagTaskRtn.success()) {
                addCallbackParam("msg", "获取节点信息异常：" + findDagTaskRtn.getMsg());
                return;
            }
            dagTaskVO = findDagTaskRtn.getContent();
            this.dataBean = VORecordConvert.VO2Record(dagTaskVO);
        } else {
            dagTaskVO = new DagTaskVO();
            // Copies the blank request guid and the parent dagGuid, and defaults routing to FIRST
            // and the script type to JAVA before converting the VO to the form record.
            dagTaskVO.setDagTaskGuid(dagTaskGuid);
            dagTaskVO.setDagGuid(dagGuid);
            dagTaskVO.setExecutorRouteStrategy("FIRST");
            dagTaskVO.setGlueType(GlueTypeEnum.JAVA.name());
            this.dataBean = VORecordConvert.VO2Record(dagTaskVO);
        }

        // Only edits of a task already routed as STATIC ask the page to show the static address
        // field. A new task defaults to FIRST, so it never triggers this.
        if (!isAdd && ExecutorRouteStrategyEnum.STATIC.name().equals(dagTaskVO.getExecutorRouteStrategy())) {
            addCallbackParam("showStaticExecutorAddress", true);
        }

        if (isAdd) {
            // The optional type parameter is compared case-insensitively with GROOVY, PYTHON and
            // SHELL to pick a template source to prefill; any other value, including null, sends
            // nothing.
            String type = getRequestParameter("type");
            if (GlueTypeEnum.GROOVY.name().equalsIgnoreCase(type)) {

                addCallbackParam("defaultGlueSource", GlueTypeEnum.GROOVYCODE);
            } else if (GlueTypeEnum.PYTHON.name().equalsIgnoreCase(type)) {
                addCallbackParam("defaultGlueSource", GlueTypeEnum.PYTHONCODE);
            } else if (GlueTypeEnum.SHELL.name().equalsIgnoreCase(type)) {
                addCallbackParam("defaultGlueSource", GlueTypeEnum.SHELLCODE);
            }
        }

    }

    public void save() {
        ReturnT<String> rtn = null;
        // Record2VO reads the record as the form left it, so every field the user edited reaches
        // the client in this VO.
        DagTaskVO dagTaskVO = VORecordConvert.Record2VO(this.dataBean, DagTaskVO.class);
        if (isAdd) {
            rtn = this.epointJobClient.addDagTask(dagTaskVO);
        } else {
            rtn = this.epointJobClient.updateDagTask(dagTaskVO);
        }

        if (rtn.success()) {
            addCallbackParam("status", true);
            addCallbackParam("msg", "保存成功");
            // For a new task the guid comes from the client's response content; for an edit it is
            // the guid already in the VO.
            if (isAdd) {
                addCallbackParam("taskGuid", rtn.getContent());
            } else {
                addCallbackParam("taskGuid", dagTaskVO.getDagTaskGuid());
            }

            addCallbackParam("taskName", dagTaskVO.getTaskName());
        } else {
            addCallbackParam("status", false);
            addCallbackParam("msg", "保存失败：" + rtn.getMsg());
        }
    }

    public List<SelectItem> getExecutorRouteStrategyList() {
        if (this.executorRouteStrategyList == null) {
            this.executorRouteStrategyList = new ArrayList<>();
            for (ExecutorRouteStrategyEnum route : ExecutorRouteStrategyEnum.values()) {
                // SHARDING_BROADCAST is excluded; every other strategy uses its name as the value
                // and its title as the label.
                if (route.equals(ExecutorRouteStrategyEnum.SHARDING_BROADCAST)) {
                    continue;
                }
                this.executorRouteStrategyList.add(new SelectItem(route.name(), route.getTitle()));
            }
        }

        return this.executorRouteStrategyList;
    }

    public List<SelectItem> getGlueTypeList() {
        if (this.glueTypeList == null) {
            this.glueTypeList = new ArrayList<>();
            for (GlueTypeEnum type : GlueTypeEnum.values()) {
                this.glueTypeList.add(new SelectItem(type.name(), type.getDesc()));
            }
        }

        return this.glueTypeList;
    }

    public List<SelectItem> getTriggerConditionList() {
        if (this.triggerConditionList == null) {
            this.triggerConditionList = new ArrayList<>();
            for (TriggerCondition condition : TriggerCondition.values()) {
                // CUSTOM and EXPRESSION are excluded from the selectable trigger conditions.
                if (condition.equals(TriggerCondition.CUSTOM) || condition.equals(TriggerCondition.EXPRESSION)) {
                    continue;
                }
                this.triggerConditionList.add(new SelectItem(condition.name(), condition.getTitle()));
            }
        }

        return this.triggerConditionList;
    }

    public List<SelectItem> getJobGroupList() {
        if (jobGroupList == null) {
            jobGroupList = new ArrayList<>();

            // The list is cached even when this call fails, so an error leaves it empty for the
            // rest of this bean's life instead of retrying.
            ReturnT<List<JobGroupVO>> returnT = this.registryclient.findAllExecutor();
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                for (JobGroupVO jobGroup : returnT.getContent()) {
                    // The executor app name serves as both value and label.
                    jobGroupList.add(new SelectItem(jobGroup.getAppName(), jobGroup.getAppName()));
                }
            } else {
                addCallbackParam("msg", "执行器组获取出现问题：" + returnT.getMsg());
            }

        }
        return jobGroupList;
    }

    /**
     * Not cached: each call asks the registry for the handlers of the group currently in dataBean,
     * so changing groupName changes the options. A null dataBean, a blank group or a failed call
     * returns an empty list.
     */
    public List<SelectItem> getJobHandlerList() {
        List<SelectItem> jobHandlerList = new ArrayList<>();
        String groupName = this.dataBean == null ? null : this.dataBean.getStr("groupName");
        if (StringUtil.isBlank(groupName)) {
            return jobHandlerList;
        }

        ReturnT<List<String>> rtn = this.registryclient.findJobHandler(groupName);

        if (!rtn.success()) {
            return jobHandlerList;
        } else {
            for (String jobHandler : rtn.getContent()) {
                jobHandlerList.add(new SelectItem(jobHandler, jobHandler));
            }
        }

        return jobHandlerList;
    }

    public Record getDataBean() {
        return dataBean;
    }

}
