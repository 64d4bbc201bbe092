/*
 * Sets how a form opens as a tab, depending on the cached group-cloud custom parameter
 * "tile_menu_mode_enable". isXkMainTab reads that flag on each call, and both setters use it to
 * pick the show type and target key on the given show parameter.
 */
package kd.epm.eb.common.xk;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.param.CustomParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.utils.obj.ObjectUtils;

public class XKMerge {

    /**
     * Returns true only when the cached value is the string "true"; a null map or missing key
     * gives false.
     */
    public static boolean isXkMainTab() {
        String key = "tile_menu_mode_enable";
        CustomParam customParam = new CustomParam();
        // 集团云参数固定值
        customParam.setGroupNumber("kd_svc_customerparam");
        Set<String> keys = new HashSet<>(1);
        keys.add(key);
        customParam.setSearchKeySet(keys);
        Map<String, String> parameterMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        //布尔值直接进行判断
        return parameterMap != null && Boolean.TRUE.toString().equals(parameterMap.get(key));
    }

    public static void setMainNewTabPage(IFormView view, FormShowParameter showParameter,String appId){
        // A null view or show parameter leaves everything unchanged.
        if(view == null || showParameter == null){
            return;
        }
        if(isXkMainTab()){
            // If this view is the main view (same page id), open in its "tabap" tab; otherwise
            // open in "_submaintab_".
            if ((view.getMainView() != null) && ObjectUtils.equals(view.getPageId(), view.getMainView().getPageId())) {
                showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
                showParameter.getOpenStyle().setTargetKey("tabap");
            }else {
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.getOpenStyle().setTargetKey("_submaintab_");
            }
            // appId only fills an empty app id, so a preset one is kept.
            if(StringUtils.isEmpty(showParameter.getAppId())){
                showParameter.setAppId(appId);
            }
        }else {
            // With the flag off, no target key is set here.
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
    }

    /**
     * Matches setMainNewTabPage when the flag is on; only the flag-off branch differs, using
     * NewTabPage with target "_submaintab_".
     */
    public static void setNewTabPage(IFormView view, FormShowParameter showParameter,String appId){
        if(view == null || showParameter == null){
            return;
        }
        if(isXkMainTab()){
            if ((view.getMainView() != null) && ObjectUtils.equals(view.getPageId(), view.getMainView().getPageId())) {
                showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
                showParameter.getOpenStyle().setTargetKey("tabap");
            }else {
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.getOpenStyle().setTargetKey("_submaintab_");
            }
            if(StringUtils.isEmpty(showParameter.getAppId())){
                showParameter.setAppId(appId);
            }
        }else {
            showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
            showParameter.getOpenStyle().setTargetKey("_submaintab_");
        }
    }

}
