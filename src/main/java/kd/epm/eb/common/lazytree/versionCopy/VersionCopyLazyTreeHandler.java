/*
 * Fills the rows of a lazily loaded tree entry whose non-root nodes carry version copy schemes and
 * their execution records, turning them into display text. doFillEntryRow is the per-row callback.
 * It copies scheme fields, resolves current version and executor names through the form model, and
 * summarises dimension member conditions, with createExectPparams supplying the execution
 * parameter text. The remaining overrides answer the tree framework's search, ancestor-path and
 * display questions.
 */
package kd.epm.eb.common.lazytree.versionCopy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.lazytree.ILazyTreeHandler;
import kd.epm.eb.common.lazytree.ITreeNode;
import kd.epm.eb.common.lazytree.LazyTreeUtils;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.versioncopy.CopyConditionTypeEnum;
import kd.epm.eb.common.versioncopy.VersionCopyConditionDto;

import org.apache.commons.collections4.CollectionUtils;

public class VersionCopyLazyTreeHandler implements ILazyTreeHandler {

	/**
	 * Used as a lookup: writing an id into its version or executor field and reading the field
	 * back gives the resolved object with its current name. As a side effect, those fields keep
	 * the last value written while rows are filled.
	 */
	private IDataModel model;

	/**
	 * 树结构起止标识
	 */
	private String entryKey = "treeentryentity";

	@Override
	public String getEntryKey() {
		return entryKey;
	}

	public VersionCopyLazyTreeHandler(IDataModel model) {
		super();
		this.model = model;
	}

	/**
	 * Casts every node to VersionCopyTreeNode, so the tree must contain only that node type. The
	 * root gets only its id, number and name.
	 */
	@Override
	public void doFillEntryRow(DynamicObject row, ITreeNode tree) {
		VersionCopyTreeNode versionCopyTreeNode = (VersionCopyTreeNode) tree;
		DynamicObject versionCopyScheme = versionCopyTreeNode.getVersionCopyScheme();
		// 对于根节点，只展示名称，没有版本复制方案和执行相关信息
		if (versionCopyTreeNode.getParent() != null) {
			if (versionCopyScheme != null) {
				DynamicObject model = versionCopyScheme.getDynamicObject("model");
				// Returning here also skips the id, number and name assignments at the end, so the
				// row stays unfilled.
				if (model == null) {
					return;
				}
				// 缓存
				IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(model.getLong("id"));

				row.set("schemenum", versionCopyScheme.getString("schemenum"));
				row.set("schemename", versionCopyScheme.getString("schemename"));
				// This id is overwritten later in this method with the current target version
				// name.
				row.set("tarversion", versionCopyScheme.getDynamicObject("tarversion").getLong("id"));

				// 数据类型
				List<String> ent_datatype = versionCopyScheme.getDynamicObjectCollection("ent_datatype").stream()
						.map(x -> x.getString("datatype.name")).collect(Collectors.toList());
				// The entry names are joined with commas, e.g. two data types "A" and "B" give
				// "A,B". Normal member conditions for the same dimension can replace this text
				// below.
				row.set("datatype", String.join(",", ent_datatype));
				// 预算期间
				List<String> ent_period = versionCopyScheme.getDynamicObjectCollection("ent_period").stream()
						.map(x -> x.getString("period.name")).collect(Collectors.toList());
				row.set("period", String.join(",", ent_period));

				// 源版本-目标版本
				// 源版本、目标版本以及执行人的名称以最新数据为准
				this.model.setValue("version", versionCopyScheme.getDynamicObject("srcversion").getLong("id"));
				// The object read back is the one the model resolved from the id, so its name
				// reflects current data rather than the copy held by the scheme. The same field is
				// then reused for the target version.
				DynamicObject modelValue = (DynamicObject) this.model.getValue("version");
				row.set("srcversion", modelValue.getString("name"));
				this.model.setValue("version", versionCopyScheme.getDynamicObject("tarversion").getLong("id"));
				modelValue = (DynamicObject) this.model.getValue("version");
				row.set("tarversion", modelValue.getString("name"));

				// 执行参数设置
				row.set("executeparam", createExectPparams(versionCopyScheme,modelCacheHelper));

				// 维度成员
				String dimmemberjson = versionCopyScheme.getString("dimmemberjson");
				if (StringUtils.isNotEmpty(dimmemberjson)) {
					List<VersionCopyConditionDto> versionCopyConditionDtos = SerializationUtils
							.fromJsonStringToList(dimmemberjson, VersionCopyConditionDto.class);
					// Only normal-type conditions are shown in this column; source and target
					// conditions are reported in the execution parameter text instead.
					if (CollectionUtils.isNotEmpty(versionCopyConditionDtos)) {
						// 普通方式
						versionCopyConditionDtos = versionCopyConditionDtos.stream()
								.filter(x -> CopyConditionTypeEnum.NORMAL.getCode().equals(x.getType()))
								.collect(Collectors.toList());
						List<String> infoList = new ArrayList<>(16);
						if (CollectionUtils.isNotEmpty(versionCopyConditionDtos)) {
							// View names for all remaining conditions are fetched in a single
							// batch before the loop.
							List<Long> viewIDs = versionCopyConditionDtos.stream().map(x -> x.getViewId())
									.collect(Collectors.toList());
							Map<Long, DynamicObject> viewInfoById = DimensionViewServiceHelper.getInstance()
									.getViewInfoById(viewIDs);
							for (VersionCopyConditionDto versionCopyConditionDto : versionCopyConditionDtos) {
								StringBuilder stringBuilder = new StringBuilder();
								// 维度
								Dimension dimension = modelCacheHelper.getDimension(versionCopyConditionDto.getDimNumber());
								// 维度已不在模型缓存中的条件不展示
								if (dimension == null) {
									continue;
								}

								stringBuilder.append(dimension.getName());

								// 维度视图
								Long viewId = versionCopyConditionDto.getViewId();
								// A view name that still resolves is appended directly after the
								// dimension name with no separator.
								if (IDUtils.isNotNull(viewId)) {
									DynamicObject dynamicObject = viewInfoById.get(viewId);
									if (dynamicObject != null) {
										String name = dynamicObject.getString("name");
										stringBuilder.append(name);
									}
								}
								stringBuilder.append(":");
								List<MemberCondition> conditions = versionCopyConditionDto.getConditions();
								if (CollectionUtils.isNotEmpty(conditions)) {
									List<String> memberInfo = new ArrayList<>(16);
									for (MemberCondition condition : conditions) {
										String name = VersionCopyUtils.getMemberConditionName(dimension, viewId, condition);
										// Each member is shown as its condition name followed by
										// the range label when the stored range code is
										// recognised; otherwise the bare name is used.
										RangeEnum rangeByVal = RangeEnum.getRangeByVal(condition.getRange());
										if (rangeByVal != null) {
											memberInfo.add(name + rangeByVal.getName());
										} else {
											memberInfo.add(name);
										}
									}
									stringBuilder.append(String.join(",", memberInfo));
									// 数据类型、预算期间的维度成员展示到各自的单独字段中
									if (SysDimensionEnum.DataType.getNumber().equals(versionCopyConditionDto.getDimNumber())) {
										// This replaces the entry-based text set earlier, so
										// member conditions take precedence for the data type and
										// period columns.
										row.set("datatype", String.join(",", memberInfo));
									} else if (SysDimensionEnum.BudgetPeriod.getNumber()
											.equals(versionCopyConditionDto.getDimNumber())) {
										row.set("period", String.join(",", memberInfo));
									}
								}
								// A condition with no member conditions still contributes its
								// dimension name followed by a colon with nothing after it.
								infoList.add(stringBuilder.toString());
							}
						}
						// Entries are joined with ";", e.g. "Dim1:x,y;Dim2:z". If no condition is
						// normal, the field becomes an empty string. If the JSON parses to an
						// empty list, the field is not set at all.
						row.set("dimmemberjson", String.join(";", infoList));
					}
				} else {
					// 未配置维度成员时，按数据类型和预算期间拼接
					StringBuilder stringBuilder = new StringBuilder();
					// Both system dimensions must exist in the model cache here. The text uses the
					// same "name:members;name:members" layout as above, and every member is tagged
					// with the ONLY range label.
					Dimension dimension = modelCacheHelper.getDimension(SysDimensionEnum.DataType.getNumber());
					stringBuilder.append(dimension.getName()).append(":");
					stringBuilder.append(ent_datatype.stream().map(x -> x + RangeEnum.ONLY.getName()).collect(Collectors.joining(","))).append(";");
					dimension = modelCacheHelper.getDimension(SysDimensionEnum.BudgetPeriod.getNumber());
					stringBuilder.append(dimension.getName()).append(":");
					stringBuilder.append(ent_period.stream().map(x -> x + RangeEnum.ONLY.getName()).collect(Collectors.joining(",")));
					row.set("dimmemberjson", stringBuilder.toString());
				}
			}
			// 执行相关信息
			DynamicObject record = versionCopyTreeNode.getRecord();
			// Execution details are filled for any non-root node that has a record, even when it
			// has no scheme. The executor name is resolved through the model the same way as the
			// versions.
			if (record != null) {
				this.model.setValue("executor", record.getLong("executor"));
				DynamicObject modelValue = (DynamicObject) this.model.getValue("executor");
				row.set("executorname", modelValue.getString("name"));
				row.set("executetime", record.getDate("executetime"));
				// status receives the value mapped from the stored status code, while newmsg keeps
				// the raw code.
				row.set("status", ExecutorSatusEnum.getValue(record.getString("status")));
				row.set("newmsg", record.getString("status"));
			}
		}

		// Every node that reaches this point, including the root, gets its id, number and name.
		row.set("id", versionCopyTreeNode.getId());
		row.set("entitynum", versionCopyTreeNode.getNumber());
		row.set("entityName", versionCopyTreeNode.getName());
	}

	/**
	 * Starts with a formatted resource string listing source and target version and trial names.
	 * It then appends one source or target fragment per non-normal condition, each showing the
	 * dimension name and a member name. Only the first member condition of each is used, and
	 * conditions whose dimension, members or member lookup fail to resolve are dropped. Unlike
	 * doFillEntryRow, version names here come from the scheme's own referenced objects.
	 */
	private String createExectPparams(DynamicObject versionCopyScheme,IModelCacheHelper modelCacheHelper) {
		StringBuilder s = new StringBuilder();
		// 源版本
		String srcVersionName = versionCopyScheme.getDynamicObject("srcversion").getString("name");
		// 目标版本
		String tarVersionName = versionCopyScheme.getDynamicObject("tarversion").getString("name");
		// 源线索
		List<String> srcTrialNames = versionCopyScheme.getDynamicObjectCollection("ent_srctrial").stream()
				.map(x -> x.getString("srctrial.name")).collect(Collectors.toList());
		// 目标线索
		List<String> tarTrialNames = versionCopyScheme.getDynamicObjectCollection("ent_tartrial").stream()
				.map(x -> x.getString("tartrial.name")).collect(Collectors.toList());

		s.append(ResManager.loadResFormat("源版本:[%1],目标版本:[%2],源线索:[%3],目标线索:[%4]",
				"VersionCopyLazyTreeHandler_0", "epm-eb-common", srcVersionName, tarVersionName, String.join(",", srcTrialNames),
				String.join(",", tarTrialNames)));

		String dimmemberjson = versionCopyScheme.getString("dimmemberjson");
		if (StringUtils.isNotEmpty(dimmemberjson)) {
			List<VersionCopyConditionDto> versionCopyConditionDtos = SerializationUtils
					.fromJsonStringToList(dimmemberjson, VersionCopyConditionDto.class);
			if (CollectionUtils.isNotEmpty(versionCopyConditionDtos)) {
				// A condition type that is neither source nor target passes this filter but adds
				// nothing to the text.
				List<VersionCopyConditionDto> collect = versionCopyConditionDtos.stream()
						.filter(x -> !CopyConditionTypeEnum.NORMAL.getCode().equals(x.getType()))
						.collect(Collectors.toList());

				for (VersionCopyConditionDto versionCopyConditionDto : collect) {
					Dimension dimension = modelCacheHelper.getDimension(versionCopyConditionDto.getDimNumber());

					List<MemberCondition> conditions = versionCopyConditionDto.getConditions();

					if (dimension == null || CollectionUtils.isEmpty(conditions)) {
						continue;
					}

					// The member is looked up within the condition's view, using the number of the
					// first member condition only.
					Member member = modelCacheHelper.getMember(dimension.getNumber(), versionCopyConditionDto.getViewId(), conditions.get(0).getNumber());
					if (CopyConditionTypeEnum.SRC.getCode().equals(versionCopyConditionDto.getType())) {
						if (member != null) {
							s.append(",").append(ResManager.loadResFormat("源%1:[%2]",
									"VersionCopyLazyTreeHandler_1", "epm-eb-common",
									dimension.getName(), member.getName()));
						}
					} else if (CopyConditionTypeEnum.TAR.getCode().equals(versionCopyConditionDto.getType())) {
						if (member != null) {
							s.append(",").append(ResManager.loadResFormat("目标%1:[%2]",
									"VersionCopyLazyTreeHandler_2", "epm-eb-common",
									dimension.getName(), member.getName()));
						}

					}
				}
				
			}
		}
		return s.toString();
	}

	/**
	 * A case-sensitive substring test on name or number, so an empty search text matches every
	 * node.
	 */
	@Override
	public boolean match(ITreeNode treeNode, String text) {
		VersionCopyTreeNode versionCopyTreeNode = (VersionCopyTreeNode) treeNode;
		return versionCopyTreeNode.getName().contains(text) || versionCopyTreeNode.getNumber().contains(text);
	}

	/**
	 * Collects the node with the given id and each of its ancestors by following parent links,
	 * then reverses the list so it runs from the root down to that node, e.g. root, group, scheme.
	 */
	@Override
	public List<ITreeNode> findNodeCascadeSuper(Long currNodeId, ITreeNode rootNode) {
		ITreeNode currNode = LazyTreeUtils.getChildNodeByNodeId(currNodeId, rootNode);
		VersionCopyTreeNode entityTree = (VersionCopyTreeNode) currNode;
		List<ITreeNode> treeNodes = new ArrayList<>(16);

		while (entityTree != null) {
			treeNodes.add(entityTree);
			entityTree = entityTree.getParent();
		}

		Collections.reverse(treeNodes);
		return treeNodes;
	}

	@Override
	public boolean isRootVisable() {
		// 展示根节点
		return true;
	}

	@Override
	public boolean collapseAll() {
		// 默认展开所有的数据
		return false;
	}
}
