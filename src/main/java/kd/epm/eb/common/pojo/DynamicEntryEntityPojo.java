/*
 * Carries the data for a dynamic entry page: title, column headers, header keys that get links,
 * row maps, slicer values, selected row indexes passed in and returned, display mode, style and
 * extra parameters, plus button and selection flags. Every accessor reads or writes one field with
 * no checks or copying. Collections are kept by reference, so later changes made by a caller show
 * up here. The Boolean flags are wrappers and stay null until set, which differs from false. Only
 * the last three setters return this for chaining; the others return void.
 */
package kd.epm.eb.common.pojo;

import java.util.List;
import java.util.Map;
import java.util.Set;

// ****************************************************
// 动态单据体实体类
// ****************************************************
public class DynamicEntryEntityPojo {

	private String pageTitleString;// 页面标题
	private Map<String, String> headerMap;// 列头
	private Set<String> hyperLinkHeaderStringSet;// 需要列头头跳页的列头元素key
	private List<Map<String, String>> rowMapList;// 行头
	private Map<String, String> dimensionMap;// 切片器
	/**
	 * Indexes supplied by the caller; the returned selection is kept in the separate output list
	 * below, so the two can differ.
	 */
	private List<Integer> inputSelectRowIndexIntegerList;// 传入的被选中行号
	private List<Integer> outputSelectRowIndexIntegerList;// 返回的被选中行号
	private String showTypeEnumString;// 显示模式
	private StylePojo stylePojo;// 样式
	/**
	 * Values are strings, so numeric ids placed here have to be converted by whoever reads them;
	 * modelIdLong below holds a model id as a Long on its own.
	 */
	private Map<String, String> paramMap;// 接收其他不常用的参数，如模板ID、模型ID、任务ID等
	/**
	 * Null until set, so code that unboxes this, or the other Boolean flags, into a boolean has to
	 * handle null first.
	 */
	private Boolean onlyCloseButtonBoolean;// 只显示关闭按钮
	private Boolean multiBoolean;// 多选
	private String classNameString;// 全类名
	private Boolean mustSelectBoolean;// 必选
	private Long modelIdLong;//模型id
	private List<Map<String, String>> rowNumberMapList;//行号
	/**
	 * Maps each string key to a Long value, which is null if absent.
	 */
	private Map<String, Long> dimViewMap;//维度视图

	public String getPageTitleString() {
		return pageTitleString;
	}

	public void setPageTitleString(String pageTitleString) {
		this.pageTitleString = pageTitleString;
	}

	public Map<String, String> getHeaderMap() {
		return headerMap;
	}

	public void setHeaderMap(Map<String, String> headerMap) {
		this.headerMap = headerMap;
	}

	public Set<String> getHyperLinkHeaderStringSet() {
		return hyperLinkHeaderStringSet;
	}

	public void setHyperLinkHeaderStringSet(Set<String> hyperLinkHeaderStringSet) {
		this.hyperLinkHeaderStringSet = hyperLinkHeaderStringSet;
	}

	public List<Map<String, String>> getRowMapList() {
		return rowMapList;
	}

	public void setRowMapList(List<Map<String, String>> rowMapList) {
		this.rowMapList = rowMapList;
	}

	public Map<String, String> getDimensionMap() {
		return dimensionMap;
	}

	public void setDimensionMap(Map<String, String> dimensionMap) {
		this.dimensionMap = dimensionMap;
	}

	public List<Integer> getInputSelectRowIndexIntegerList() {
		return inputSelectRowIndexIntegerList;
	}

	public void setInputSelectRowIndexIntegerList(List<Integer> inputSelectRowIndexIntegerList) {
		this.inputSelectRowIndexIntegerList = inputSelectRowIndexIntegerList;
	}

	public List<Integer> getOutputSelectRowIndexIntegerList() {
		return outputSelectRowIndexIntegerList;
	}

	public void setOutputSelectRowIndexIntegerList(List<Integer> outputSelectRowIndexIntegerList) {
		this.outputSelectRowIndexIntegerList = outputSelectRowIndexIntegerList;
	}

	public String getShowTypeEnumString() {
		return showTypeEnumString;
	}

	public void setShowTypeEnumString(String showTypeEnumString) {
		this.showTypeEnumString = showTypeEnumString;
	}

	public StylePojo getStylePojo() {
		return stylePojo;
	}

	public void setStylePojo(StylePojo stylePojo) {
		this.stylePojo = stylePojo;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public Boolean getOnlyCloseButtonBoolean() {
		return onlyCloseButtonBoolean;
	}

	public void setOnlyCloseButtonBoolean(Boolean onlyCloseButtonBoolean) {
		this.onlyCloseButtonBoolean = onlyCloseButtonBoolean;
	}

	public Boolean getMultiBoolean() {
		return multiBoolean;
	}

	public void setMultiBoolean(Boolean multiBoolean) {
		this.multiBoolean = multiBoolean;
	}

	public String getClassNameString() {
		return classNameString;
	}

	public void setClassNameString(String classNameString) {
		this.classNameString = classNameString;
	}

	public Boolean getMustSelectBoolean() {
		return mustSelectBoolean;
	}

	public void setMustSelectBoolean(Boolean mustSelectBoolean) {
		this.mustSelectBoolean = mustSelectBoolean;
	}

	public Long getModelIdLong() {
		return modelIdLong;
	}

	/**
	 * Returns this so it can be chained with setRowNumberMapList and setDimViewMap; the void
	 * setters above cannot be chained.
	 */
	public DynamicEntryEntityPojo setModelIdLong(Long modelIdLong) {
		this.modelIdLong = modelIdLong;
		return this;
	}

	public List<Map<String, String>> getRowNumberMapList() {
		return rowNumberMapList;
	}

	public DynamicEntryEntityPojo setRowNumberMapList(List<Map<String, String>> rowNumberMapList) {
		this.rowNumberMapList = rowNumberMapList;
		return this;
	}

	public Map<String, Long> getDimViewMap() {
		return dimViewMap;
	}

	public DynamicEntryEntityPojo setDimViewMap(Map<String, Long> dimViewMap) {
		this.dimViewMap = dimViewMap;
		return this;
	}
}
