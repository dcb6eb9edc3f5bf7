/*
 * Backs one form used both to add an executor group and to edit an existing one. pageLoad chooses
 * the mode from the appName request parameter: when present it loads that executor through
 * registryclient.findExecutor into dataBean and sets edit to true, otherwise it clears dataBean
 * and sets edit to false. The page binds its fields into dataBean, and add or update converts it
 * back to a JobGroupVO and sends it to the registry client.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.AddressType;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobexecutoraddaction")
@Scope("request")
public class EpointJobExecutorAddAction extends EpointJobAbstractAction {

    /**
     * Form state as a Record; getDataBean fills it from an empty JobGroupVO while it is still
     * null, so the page always has a record to bind to.
     */
    private Record dataBean;

    private List<SelectItem> addressTypeList;


    @Override
    public void pageLoad() {
        String appName = getRequestParameter("appName");
        if (StringUtil.isNotBlank(appName)) {
            ReturnT<JobGroupVO> returnT = registryclient.findExecutor(appName);
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                JobGroupVO jobGroupVO = returnT.getContent();
                // address type 1: the address list is edited by hand
                if (jobGroupVO.getAddressType() == AddressType.手动注册.getType()) {
                    addCallbackParam("iseditaddresslist", true);
                }
                dataBean = VORecordConvert.VO2Record(jobGroupVO);
            } else {
                addCallbackParam("msg", "获取所选执行器信息出现问题: " + returnT.getMsg());
            }
            // Edit mode is flagged even when the lookup fails, in which case dataBean stays null
            // until getDataBean supplies a blank record.
            addCallbackParam("edit", true);
        } else {
            dataBean = null;
            addCallbackParam("edit", false);
        }
    }

    public void add() {
        // Converts whatever the page bound into dataBean; update uses the same conversion, so the
        // two methods differ only in the registry call.
        JobGroupVO jobGroupVO = VORecordConvert.Record2VO(dataBean, JobGroupVO.class);
        ReturnT<String> returnT = registryclient.addExecutor(jobGroupVO);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", l("新增成功"));
            addCallbackParam("success", "success");
        } else {
            addCallbackParam("msg", "新增失败,错误信息:" + returnT.getMsg());
        }
    }

    public void update() {
        JobGroupVO jobGroupVO = VORecordConvert.Record2VO(dataBean, JobGroupVO.class);
        ReturnT<String> returnT = registryclient.updateExecutor(jobGroupVO);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", l("修改成功"));
            addCallbackParam("success", "success");
        } else {
            addCallbackParam("msg", "修改失败,错误信息:" + returnT.getMsg());
        }
    }

    /**
     * One option per AddressType constant, with its type value as the option value and its
     * constant name as the label.
     */
    public List<SelectItem> getAddressTypeList() {
        if(addressTypeList==null){
            addressTypeList= new ArrayList<>();
            for(AddressType e:AddressType.values()){
                addressTypeList.add(new SelectItem(e.getType(),e.name()));
            }
        }
        return addressTypeList;
    }


    public Record getDataBean() {
        if(dataBean==null){
            JobGroupVO jobGroupVO = new JobGroupVO();
            dataBean = VORecordConvert.VO2Record(jobGroupVO);
        }
        return dataBean;
    }

    public void setDataBean(Record dataBean) {
        this.dataBean = dataBean;
    }
}
