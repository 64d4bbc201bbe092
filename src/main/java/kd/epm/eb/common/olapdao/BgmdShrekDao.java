/*
 * A single shared data-access object for a Shrek OLAP cube. Each operation gets the model's data
 * source from ConnectionManager, opens a connection to the named cube, and builds a select, save,
 * compute or function command on the one measure FMONEY. Reads turn a dimension-to-members map
 * into filters, and an OlapReadOption picks a plain, distinct or float command. On success the
 * connection is handed to a BgmdOlapReader or BgmdOlapWriter, and read paths close it here only on
 * failure. Sandbox builders and newer command setters are reached by reflection. The nested
 * ShrekDB fetches per-cell transaction history and the matching command text.
 */
package kd.epm.eb.common.olapdao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.ComputingCommandInfo;
import kd.bos.olap.dataSources.DimensionFilterItem;
import kd.bos.olap.dataSources.DistinctSelectCommandInfo;
import kd.bos.olap.dataSources.DynamicCalcVersion;
import kd.bos.olap.dataSources.FelLambdaExpressionItem;
import kd.bos.olap.dataSources.FixedDimension;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataWriter;
import kd.bos.olap.dataSources.OlapServerRuntimeException;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.olap.metadata.StringMetadataBuilder;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.elasticsearch.OlapDataAuditService;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.FacTabFieldDefEnum;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekTransactionInfo;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekMemberServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.DimMembers;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.LogStats;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.reflect.ConstructorUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * Holds no mutable state, so the one instance returned by getInstance serves every caller.
 */
public final class BgmdShrekDao {
	
	
	
	/**
	 * The only measure name used for reads, saves and computes.
	 */
	private static final String SHREK_CUBE_MEASURE = "FMONEY";

	private static final Log log = LogFactory.getLog(BgmdShrekDao.class);
	
	/**
	 * ShrekDB maps the first two strings, as reported by the server's currentStorage, to
	 * StorageTypeEnum.
	 */
	public static final String STORAGE_Stored = "Stored";
	public static final String STORAGE_DynamicCalc = "DynamicCalc";
	public static final String STORAGE_DynamicCalcAndStored = "DynamicCalcAndStored";
	
	/**
	 * Holder idiom: the instance is built on the first getInstance call, since the JVM initializes
	 * this nested class only once and only when it is first used.
	 */
	private static class InnerClass{
		private static final BgmdShrekDao instance = new BgmdShrekDao();
	}
	
	public static BgmdShrekDao getInstance(){
		return InnerClass.instance;
	}
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private BgmdShrekDao(){
		
	}
	
	/**
	 * 创建沙盒
	 * @param model
	 * @param cubeNumber
	 * @param sandboxName
	 */
	public void createSandbox(Model model, final String cubeNumber, final String sandboxName) {
		// Each call opens its own connection, and the finally block closes it once the builder
		// call returns or fails.
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		final OlapConnection conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
		final Object builder = this.getSandboxBuilder(sandboxName, conn);
		try {
			// The builder is looked up by name at run time, so its createSandbox(String[]) method
			// is found and called by reflection rather than compiled against.
			final Method method = builder.getClass().getMethod("createSandbox", String[].class);
			ReflectionUtils.makeAccessible(method);
			// The String[] of measure names is wrapped in an Object[] so that invoke passes it as
			// the single argument instead of spreading it as varargs.
			method.invoke(builder, new Object[]{new String[]{SHREK_CUBE_MEASURE}});
		} catch (Exception e) {
			log.error("invoke createSandbox error",e);
			// Any reflection failure, including an exception thrown inside createSandbox, is
			// logged and rethrown as KDBizException carrying the cause's message.
			throw new KDBizException("invoke createSandbox error:"+e.getMessage());
		} finally {
			ShrekOlapUtils.close(conn);
		}
	}
	
	/**
	 * 销毁沙盒
	 * @param model
	 * @param cubeNumber
	 * @param sandboxName
	 */
	public void dropSandbox(Model model, final String cubeNumber, final String sandboxName) {
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		final OlapConnection conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
		final Object builder = this.getSandboxBuilder(sandboxName, conn);
		try {
			// dropSandbox takes no arguments and removes the sandbox named when the builder was
			// constructed.
			final Method method = builder.getClass().getMethod("dropSandbox");
			ReflectionUtils.makeAccessible(method);
			method.invoke(builder);
		} catch (Exception e) {
			log.error("invoke dropSandbox error",e);
			throw new KDBizException("invoke dropSandbox error:"+e.getMessage());
		} finally {
			ShrekOlapUtils.close(conn);
		}
	}
	
	/**
	 * Asks the server, through the getCubeMeasures function, for measures whose names start with
	 * sandboxName. The sandbox counts as existing when that JSON array has at least one entry.
	 */
	public boolean existSandbox(Model model, final String cubeNumber, final String sandboxName) {
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		final OlapConnection conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
		final PropertyBag property = new PropertyBag();
		property.set("prefixName", sandboxName);
		final FunctionCommandInfo fc = new FunctionCommandInfo("getCubeMeasures",property);
		final PropertyBag propertyBag;
		// The connection is closed before the result is parsed, so parsing never holds it open.
		try {
			propertyBag = new OlapCommand(conn, fc).executeFunction();
		} finally {
			ShrekOlapUtils.close(conn);
		}
		final String measures= propertyBag.get("measures");
		// A missing or blank "measures" value means no sandbox, and no JSON parse is attempted.
		if (StringUtils.isBlank(measures)) {
			return false;
		}
		final JSONArray array = JSON.parseArray(measures);
		return array.size()>0;
	}
	
	/**
	 * Builds a PersistentSandboxBuilder(String, OlapConnection) by class name. Throwable is caught
	 * so that a missing class or linkage error also turns into a KDBizException asking for a
	 * client and server upgrade.
	 */
	private Object getSandboxBuilder(final String sandboxName,final OlapConnection conn) {
		try {
			final Class<?> builder = Class.forName("kd.bos.olap.dataSources.PersistentSandboxBuilder");
			final Constructor<?> c = builder.getConstructor(String.class,OlapConnection.class);
			return c.newInstance(sandboxName,conn);
		} catch (Throwable ex) {
			log.error("get PersistentSandboxBuilder class error", ex);
			throw new KDBizException(ResManager.loadKDString("请升级多维数据库客户端及服务端版本到9.6.0及以上。", "BgmdShrekDao_4", "epm-eb-common", new Object[0]));

		}
		
	}
	
	/**
	 * 
	 * @param model
	 * @param cubeNumber
	 * @param queryMemberMap 查询维度/叶子成员
	 * @param selectDims 选出的维度
	 * @return
	 */
	public BgmdOlapReader read(Model model, String cubeNumber,
			Map<String, Set<String>> queryMemberMap, List<String> selectDims, Dataset dataset,
			Map<String/** 维度编码 **/, Map<String/** 实际成员 **/, String/** 虚拟成员 **/>> functionVirtualMap,
			List<Closeable> closeableList) {
		// Passes a null read option. The next overload builds its command from defaults but
		// forwards the null, which the reader then treats as defaults too.
		return read(model, cubeNumber, queryMemberMap, selectDims, null, dataset, functionVirtualMap, closeableList);
	}

	/**
	 * 过滤选出的数据
	 * @param model
	 * @param cubeNumber
	 * @param queryMemberMap 查询维度/成员
	 * @param selectDims 选出的维度
	 * @param readOption 
	 * @return
	 */
	public BgmdOlapReader read(Model model, String cubeNumber,
			Map<String, Set<String>> queryMemberMap, List<String> selectDims, OlapReadOption readOption) {
		// A null option is replaced with a default one, so the command builder and the reader get
		// the same settings.
		if (readOption==null) {
			readOption = new OlapReadOption();
		}
		final SelectCommandInfo query = this.getSelectCommandInfo(queryMemberMap, selectDims, readOption);
		return this.read(model, cubeNumber, query, readOption);
	}
	
	/**
	 * 
	 * @param model
	 * @param cubeNumber
	 * @param queryMemberMap
	 * @param selectDims
	 * @param filterDims
	 * @param filterMembers [[1, 2, 3], [6, 2, 3],,, ]
	 * @param readOption
	 * @return
	 */
	public BgmdOlapReader read(Model model, String cubeNumber,
			Map<String, Set<String>> queryMemberMap, List<String> selectDims, List<String> filterDims, List<String[]> filterMembers, OlapReadOption readOption) {
		// Float reads expect filterMembers rows aligned with filterDims. Each row is one allowed
		// combination of members.
		if (readOption==null) {
			readOption = new OlapReadOption();
		}
		SelectCommandInfo query;
		// Row filters apply only when the option asks for float members and both filter lists are
		// non-empty. Otherwise this is an ordinary read.
		final boolean isFloatMember = readOption.isFloatMember() && CollectionUtils.isNotEmpty(filterDims) && CollectionUtils.isNotEmpty(filterMembers);
		if(isFloatMember){
			// The caller's selectDims list and queryMemberMap are changed in place. The filter
			// dimensions are taken out of both, so they are limited only by the OR-of-AND row
			// filters added below.
			selectDims.removeAll(filterDims);
			for(String dim : filterDims){
				queryMemberMap.remove(dim);
			}
			
		}
		// Built after the removal, so the command carries no plain filter or output column for the
		// filter dimensions.
		query = this.getSelectCommandInfo(queryMemberMap, selectDims, readOption);
		if(isFloatMember){
			// Each row becomes an AND group, and the groups are ORed on the query. Example:
			// filterDims [Entity, Account] and rows [E1, A1], [E2, A2] give (Entity=E1 AND
			// Account=A1) OR (Entity=E2 AND Account=A2). A row whose length differs from
			// filterDims is skipped without notice.
			for(String[] filter : filterMembers){
				if(filter.length == filterDims.size()){
					Class<?> clazz;
					try {
						// The filter-collection class and the query's addOrFilter are reached by
						// name through reflection. Any failure is logged with its stack trace and
						// rethrown unchecked.
						clazz = Class.forName("kd.bos.olap.dataSources.AndDimensionFilterItemCollection");
						Object andFilters = MethodUtils.invokeStaticMethod(clazz, "create");
						for(int i=0;i<filterDims.size();i++){
							MethodUtils.invokeMethod(andFilters, "addFilter", new Object[]{filterDims.get(i),filter[i]});
						}
						MethodUtils.invokeMethod(query, "addOrFilter", new Object[]{andFilters});
					} catch (Exception ex) {
						log.error(CommonServiceHelper.getStackTraceStr(ex));
                        throw new RuntimeException(ex);
					}

				}
			}
		}
		return this.read(model, cubeNumber, query, readOption);
	}
	
	/**
	 * useDistinct takes precedence over isFloatMember, and the plain select is the fallback. The
	 * exclude flags are then copied onto whichever command was built.
	 */
	public SelectCommandInfo getSelectCommandInfo(
			Map<String, Set<String>> queryMemberMap, List<String> selectDims,
			OlapReadOption readOption) {
		if (readOption==null) {
			readOption = new OlapReadOption();
		}
		SelectCommandInfo query;
		if(readOption.isUseDistinct()){
			query = this.toDistinctSelectCommandInfo(queryMemberMap, selectDims);
		}else if(readOption.isFloatMember()){
			query = this.toFloatCommandInfo(queryMemberMap, selectDims);
		}else{
			query = this.toSelectCommandInfo(queryMemberMap, selectDims);
		}
		
		query.setExcludeNull(readOption.isExcludeNull());
		query.setExcludeDynamicCalcResult(readOption.isExcludeDynamicCalcResult());
		query.setExcludeNullOrDefault(readOption.isExcludeNullOrDefault());
		// A top of zero or less leaves the command without a row limit.
		if(readOption.getTop()>0){
			query.setTop(readOption.getTop());
		}
		// V2 is set only when asked for. Otherwise the command keeps whatever dynamic-calc version
		// it has by default.
		if(readOption.isUseDynamicCalcV2()){
			query.setDynamicCalcVersion(DynamicCalcVersion.V2);
		}
		return query;
	}

	
	/**
	 * Variant that can run on a sandbox manager's connection and lets a callback act on that
	 * connection before the query runs.
	 */
	public BgmdOlapReader read(Model model, String cubeNumber,
			Map<String, Set<String>> queryMemberMap, List<String> selectDims, OlapReadOption readOption,
			Dataset dataset,
			Map<String/** 维度编码 **/, Map<String/** 实际成员 **/, String/** 虚拟成员 **/>> functionVirtualMap,
			List<Closeable> closeableList,
			IOlapSandboxManager sandboxManager,
			ICalcRuleInvoke invoke) {
		final SelectCommandInfo query = this.getSelectCommandInfo(queryMemberMap, selectDims, readOption);
        return this.read(model, cubeNumber, query, readOption, dataset, functionVirtualMap, closeableList, sandboxManager, invoke);
	}
	
	
	public BgmdOlapReader read(Model model, String cubeNumber,
			Map<String, Set<String>> queryMemberMap, List<String> selectDims, OlapReadOption readOption,
			Dataset dataset,
			Map<String/** 维度编码 **/, Map<String/** 实际成员 **/, String/** 虚拟成员 **/>> functionVirtualMap,
			List<Closeable> closeableList) {
		
		final SelectCommandInfo query = this.getSelectCommandInfo(queryMemberMap, selectDims, readOption);
        return this.read(model, cubeNumber, query, readOption, dataset, functionVirtualMap, closeableList);
	}
	
	
	/**
	 * Every map entry becomes a filter of that dimension to its member numbers, selectDims become
	 * the result columns, and FMONEY is the single measure.
	 */
	private SelectCommandInfo toSelectCommandInfo(
			Map<String, Set<String>> queryMemberMap, List<String> selectDims) {
		final SelectCommandInfo sci = new SelectCommandInfo();
		queryMemberMap.forEach((k,v)->{
			sci.addFilter(k, v.toArray(new String[0]));
		});
		sci.addMeasures(new String[]{SHREK_CUBE_MEASURE});
		sci.setDimensions(selectDims);
        return sci;
	}
	
	/**
	 * Same construction as toSelectCommandInfo, but on a DistinctSelectCommandInfo.
	 */
	private DistinctSelectCommandInfo toDistinctSelectCommandInfo(
			Map<String, Set<String>> queryMemberMap, List<String> selectDims) {
		final DistinctSelectCommandInfo sci = new DistinctSelectCommandInfo();
		queryMemberMap.forEach((k,v)->{
			sci.addFilter(k, v.toArray(new String[0]));
		});
		sci.addMeasures(new String[]{SHREK_CUBE_MEASURE});
		sci.setDimensions(selectDims);
        return sci;
	}
	/**
	 * StandardDistinctSelectCommandInfo is built by name through its no-argument constructor (null
	 * argument list) and used as a SelectCommandInfo. A construction failure is logged and
	 * rethrown unchecked.
	 */
	private SelectCommandInfo toFloatCommandInfo(
			Map<String, Set<String>> queryMemberMap, List<String> selectDims) {
		SelectCommandInfo command;
		try {
			command = (SelectCommandInfo)ConstructorUtils.invokeConstructor(
			Class.forName("kd.bos.olap.dataSources.StandardDistinctSelectCommandInfo"), null);
		} catch (Exception ex) {
			log.error(CommonServiceHelper.getStackTraceStr(ex));
            throw new RuntimeException(ex);
		}
		
		command.addMeasures(new String[]{SHREK_CUBE_MEASURE});
		command.setDimensions(selectDims);

		for(Map.Entry<String,Set<String>> dim : queryMemberMap.entrySet()) {
			command.addFilter(dim.getKey(), dim.getValue().toArray(new String[0]));
		}
	
        return command;
	}

	/**
	 * Opens its own connection and gives it to the returned reader, so the caller must close the
	 * reader. Here the connection is closed only when the command fails.
	 */
	private BgmdOlapReader read(Model model, String cubeNumber,
			SelectCommandInfo query, OlapReadOption readOption) {
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		final OlapConnection conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
		try {
			return new BgmdOlapReader(conn, new OlapCommand(conn, query).executeReader(StringMetadataBuilder.INSTANCE), readOption);
		}
		catch (OlapServerRuntimeException ex) {
			ShrekOlapUtils.close(conn);
			// getShrekException pulls out message arguments when the failure concerns a dimension
			// member. With arguments it becomes a localized KDBizException telling the user to
			// save the dimension to resync; without them the original exception is rethrown.
			Object[] args = CommonServiceHelper.getShrekException(ex, model);
			if(args != null)
				throw new KDBizException(ResManager.loadResFormat("“%1”维度“%2”成员查询多维数据库失败，请保存维度进行同步后再重试。", "BgmdShrekDao_5", "epm-eb-common", args));
			else
				throw ex;
		}
		catch (RuntimeException ex) {
			ShrekOlapUtils.close(conn);
			throw ex;
		}
	}
	
	/**
	 * No sandbox manager and no callback, so the main read below always opens a fresh connection
	 * for these callers.
	 */
	private BgmdOlapReader read(Model model, String cubeNumber,
                                SelectCommandInfo query, OlapReadOption readOption, Dataset dataset,
                                Map<String/** 维度编码 **/, Map<String/** 实际成员 **/, String/** 虚拟成员 **/>> functionVirtualMap,
                                List<Closeable> closeableList) {
        return read(model, cubeNumber, query, readOption, dataset, functionVirtualMap, closeableList, null, null);
    }
	
	
	/**
	 * Takes a ready-built query and passes a null read option, so the reader uses defaults.
	 */
	public BgmdOlapReader read(Model model, String cubeNumber,
                               SelectCommandInfo query, Dataset dataset,
                               Map<String/** 维度编码 **/, Map<String/** 实际成员 **/, String/** 虚拟成员 **/>> functionVirtualMap,
                               List<Closeable> closeableList, IOlapSandboxManager sandboxManager,
                               ICalcRuleInvoke invoke) {
		return read(model, cubeNumber, query, null, dataset, functionVirtualMap, closeableList, sandboxManager, invoke);
	}

	/**
	 * Steps, in order: choose the connection, register any function virtual members in a sandbox,
	 * run the callback, then execute the query into a reader that owns the connection.
	 */
	private BgmdOlapReader read(Model model, String cubeNumber,
                               SelectCommandInfo query, OlapReadOption readOption, Dataset dataset,
                               Map<String/** 维度编码 **/, Map<String/** 实际成员 **/, String/** 虚拟成员 **/>> functionVirtualMap,
                               List<Closeable> closeableList, IOlapSandboxManager sandboxManager,
                               ICalcRuleInvoke invoke) {
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		OlapConnection conn;
		// An active sandbox manager supplies the connection. That connection is not closed here,
		// not even on failure.
		if(sandboxManager!=null && sandboxManager.isUseSandbox()){
			conn = sandboxManager.getOlapConnection(model, dataset);
		}else{
			conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
		}
		// Virtual members need a sandbox. If the connection is not in one yet, a sandbox is
		// created and its Closeable is added to closeableList, which must then be non-null and
		// closed by the caller after reading.
		if (functionVirtualMap != null && !functionVirtualMap.isEmpty()) {
			if (!conn.isSandboxEnv()) {
				Closeable closeable = conn.createSandbox();
				closeableList.add(closeable);
			}
			IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(model.getId());
			ShrekConfig config = ShrekConfigServiceHelper.getDefaultConfig(model);

			for (final Map.Entry<String, Map<String, String>> entry : functionVirtualMap.entrySet()) {
				String dimNumber = entry.getKey();
				final Dimension dimension = modelCacheHelper.getDimension(dimNumber);
				final Map<String, String> memberRelation = entry.getValue();
				final List<Member> members = Lists.newArrayListWithExpectedSize(16);
				// Only the map values, the virtual member numbers, are used here; the keys are not
				// read. Example: {"Account": {"A100": "V1"}} adds one member V1 to Account.
				// dataset must be non-null on this path.
				for (Map.Entry<String, String> memberEntry : memberRelation.entrySet()) {
					String virMemNum = memberEntry.getValue();
					final Member virMember = new Member();
					virMember.setName(virMemNum);
					virMember.setNumber(virMemNum);
					// SKIP aggregation keeps these added members out of parent roll-ups.
					virMember.setAggType(AggOprtEnum.SKIP.getSign());
					virMember.setDimension(dimension);
					virMember.setDatasetId(dataset.getId());
					members.add(virMember);
				}
				// One call per dimension adds that dimension's whole list of virtual members on
				// this connection.
				ShrekMemberServiceHelper.addFunctionVirtualMembers(
						conn, cubeNumber, model, dataset, dimNumber, members, config);
			}
		}

        // Runs on the same connection after virtual members are added and before the query
        // executes.
        if (invoke != null) {
            invoke.invoke(conn);
        }

		try {
			// A null readOption gives the reader the defaults.
			return new BgmdOlapReader(conn, new OlapCommand(conn, query).executeReader(StringMetadataBuilder.INSTANCE), readOption);
		}
		catch (OlapServerRuntimeException ex) {
			// A connection opened here, not taken from the sandbox manager, is closed on failure.
			if (sandboxManager == null || !sandboxManager.isUseSandbox()) {
				ShrekOlapUtils.close(conn);
			}
			Object[] args = CommonServiceHelper.getShrekException(ex, model);
			if(args != null)
				throw new KDBizException(ResManager.loadResFormat("“%1”维度“%2”成员查询多维数据库失败，请保存维度进行同步后再重试。",
						"BgmdShrekDao_5", "epm-eb-common", args));
			else
				throw ex;
		}
		catch (RuntimeException ex) {
			// Applies the same ownership rule as the server-error branch: only a connection opened
			// in this method is closed.
			if (sandboxManager == null || !sandboxManager.isUseSandbox()) {
				ShrekOlapUtils.close(conn);
			}
			throw ex;
		}
	}
	
	
	/**
	 * 
	 * @param modelCache
	 * @param cubeNumber
	 * @param writeDims
	 * @param fixMembers 指定的非填报维度成员
	 * @return
	 */
	public BgmdOlapWriter save(IModelCacheHelper modelCache, String cubeNumber, List<String> writeDims,
							   List<FixMember> fixMembers) {

		// Saves with default write options and no transaction info.
		return this.save(modelCache, cubeNumber, writeDims, fixMembers,null);
    }

	public BgmdOlapWriter save(IModelCacheHelper modelCache, String cubeNumber, List<String> writeDims,
							   List<FixMember> fixMembers, OlapWriteOption writeOption) {
		return this.save(modelCache, cubeNumber, writeDims, fixMembers, writeOption, null);
	}

	public BgmdOlapWriter save(IModelCacheHelper modelCache, String cubeNumber, List<String> writeDims,
							   List<FixMember> fixMembers, OlapWriteOption writeOption, ShrekTransactionInfo transactionInfo) {
		// A null option means a non-incremental write with default lock flags.
		if (writeOption == null) {
			writeOption = new OlapWriteOption();
		}
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(modelCache.getModelobj());
		final OlapConnection conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);

		final SaveCommandInfo command = getSaveCommandInfo(modelCache.getModelobj().getNumber(), cubeNumber, writeDims, this.genFixedDimension(fixMembers));
		command.setIncrement(writeOption.isIncrement());
		try{
			// The two lock setters are called by reflection. If either cannot be called, the
			// just-opened connection is closed before KDBizException reports that the client and
			// server need an upgrade.
			MethodUtils.invokeMethod(command, "setIgnoreDataLock", new Object[]{writeOption.isIgnoreDataLock()});
			MethodUtils.invokeMethod(command, "setDisallowLockData", new Object[]{writeOption.isDataLockThrowErr()});
		}catch (Exception e){
			ShrekOlapUtils.close(conn);
			throw new KDBizException("need upgrade olap client above 2.8.18, and olap server above 9.16");
		}

		OlapDataWriter writer = new OlapCommand(conn, command).CreateWriter();

		return new BgmdOlapWriter(conn, writer, writeDims, modelCache, transactionInfo);
	}
	/**
	 * Besides columns, measure and fixed dimensions, the command gets trace id codes and is passed
	 * to the audit service with the model and cube numbers.
	 */
	private SaveCommandInfo getSaveCommandInfo(String modelNumber, String cubeNumber, List<String> writeDims,
										  List<FixedDimension> fixedDimensionList) {
		final SaveCommandInfo command = new SaveCommandInfo();
		command.addDimensions(writeDims.toArray(new String[0]));
		command.setMeasures(new String[]{SHREK_CUBE_MEASURE});
		command.setFixedDimensions(fixedDimensionList);

		final Map<String, String> shrekProperties = ShrekIdCodeUtils.getDefaultIdCodes(null);
		ShrekIdCodeUtils.setTraceInfo(command, shrekProperties);

		OlapDataAuditService.getInstance().enhanceCommandWithAudit(modelNumber, cubeNumber, command);

		return command;
	}

	private List<FixedDimension> genFixedDimension(List<FixMember> fixMembers) {
		if (org.apache.commons.collections4.CollectionUtils.isEmpty(fixMembers)) {
		    return Collections.emptyList();
        }
		return fixMembers.stream().map(m -> new FixedDimension(m.getDimNumber(), m.getMemberNumber()))
                .collect(Collectors.toList());
	}
	
	/**
	 * Returns without effect if any argument is null or the range is empty. Otherwise it clears
	 * FMONEY over the range with one compute command per member of the smallest dimension.
	 */
	public void delete(Model model,String cubeNumber, Map<String, Set<String>> deleteRange) {
		if (model==null || cubeNumber == null || deleteRange == null || deleteRange.isEmpty()) {
			return;
		}
		// Starting at MAX_VALUE means the first entry always wins the first comparison. The strict
		// < keeps the earliest entry in iteration order when sizes tie. Example: {Entity: [E1, E2,
		// E3], Account: [A1]} picks Account.
		int size = Integer.MAX_VALUE;
		String mainDimNumber = null;
		for (Map.Entry<String, Set<String>> entry : deleteRange.entrySet()) {
			if (entry.getValue().size() < size) {
				mainDimNumber = entry.getKey();
				size = entry.getValue().size();
			}
		}
		
		OlapConnection conn = null;
		OlapDataAuditService auditService = OlapDataAuditService.getInstance();
		try{
			ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
			conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
			Set<String> members = deleteRange.get(mainDimNumber);
			for(String memberNumber:members){
				// The left side names the main dimension and member, e.g. "Account@A1".
				String left = mainDimNumber+"@"+memberNumber;
				if (StringUtils.isBlank(left)) {
					log.error("删除条件不正确,无成员范围为1的维度");
					throw new KDBizException(ResManager.loadKDString("删除条件不正确。", "BgmdShrekDao_1", "epm-eb-common", new Object[0]));
				}
				FelLambdaExpressionItem exp = new FelLambdaExpressionItem();
				exp.setExpressLeft(left);
				// The expression yields null, so computing it writes null to the targeted cells in
				// the filtered range, which is what clears them.
				exp.setExpression("1*null");
				ComputingCommandInfo command = new ComputingCommandInfo();
				List<DimensionFilterItem> filters = new ArrayList<DimensionFilterItem>(16);
				if (MapUtils.isNotEmpty(deleteRange)) {
					String finalDimNumber = mainDimNumber;
					// Every other dimension becomes a filter with its full member list. The main
					// dimension is left out because it is addressed by the expression's left side.
					// In the example: one compute on Account@A1 filtered to Entity [E1, E2, E3].
					deleteRange.forEach((k,v)->{
						if(finalDimNumber.equals(k)) {
							return;
						}
						filters.add(new DimensionFilterItem(k, new ArrayList<String>(v)));
					});
				}
				command.setFilter(filters);
				command.getExpressionItems().add(exp);
				command.setMainMeaName(SHREK_CUBE_MEASURE);
				command.setMainDimName(mainDimNumber);

				// Trace info uses null id codes here, and every delete is passed to the audit
				// service.
				ShrekIdCodeUtils.setTraceInfo(command, null);
				auditService.enhanceCommandWithAudit(model.getNumber(), cubeNumber, command);

				// All computes share one connection, which the finally block closes even if a
				// compute partway through the members throws.
				OlapCommand cmd = new OlapCommand(conn, command);
				cmd.executeCompute();
			}
		}finally{
			ShrekOlapUtils.close(conn);
		}
		
	}
	
	
	/**
	 * Returns the distinct combinations of relDims values among cells with a non-null measure and
	 * within filterMap. Each value is turned into a String, so a null becomes "null".
	 */
	public List<String[]> distinct(Model model,String cubeNumber, List<String> relDims,Map<String, Set<String>> filterMap){
		// The BG075 parameter caps the number of rows read.
		int cntSetting = ParamQueryServiceHelper.getInt(model.getId(), ParamEnum.BG075);
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		OlapConnection conn = null;
		List<String[]> rel = Lists.newArrayListWithExpectedSize(100);
		try {
			conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
			DistinctSelectCommandInfo selectInfo = new DistinctSelectCommandInfo();
			selectInfo.setExcludeNull(true);
			selectInfo.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
			selectInfo.addDims(relDims.toArray(new String[0]));
			filterMap.forEach((dim,members)->{
				selectInfo.addFilter(dim, members.toArray(new String[0]));
			});

			// The reader is closed by try-with-resources, and the connection is also closed in the
			// outer finally.
			try (BgmdOlapReader reader = new BgmdOlapReader(conn,
					new OlapCommand(conn, selectInfo).executeReader(StringMetadataBuilder.INSTANCE),
					new OlapReadOption());) {
				int size = relDims.size();
				int cnt = 0;
				while(reader.hasNext()){
					// Checked before each row is read. With a limit of 2, exactly two rows return
					// normally, and a third row throws. A limit of 0 throws on the first row.
					if(cnt>=cntSetting) {
						throw new KDBizException("distinct count over system limit");
					}
				    final Object[] row = reader.next();
				    String[] arr = new String[size];
				    for(int i=0;i<size;i++) {
				    	// The first relDims.size() columns of each row are taken in relDims order.
				    	arr[i] = String.valueOf(row[i]);
				    }
				    rel.add(arr);
				    cnt++;
				}
			}
		}
		catch (OlapServerRuntimeException ex) {
			Object[] args = CommonServiceHelper.getShrekException(ex, model);
			if(args != null) {
				throw new KDBizException(ResManager.loadResFormat("“%1”维度“%2”成员查询多维数据库失败，请保存维度进行同步后再重试。", "BgmdShrekDao_5", "epm-eb-common", args));
			}else {
				throw ex;
			}
		}finally {
			if(conn!=null) {
				conn.close();
			}
		}
		return rel;
	}
	
	
	/**
	 * Counts distinct cells per member of one dimension under filterMap. It returns pairs of
	 * member value and count, capped by BG075 in the same way as distinct.
	 */
	public List<Pair<String, Long>> distinctCount(Model model,String cubeNumber, String statDimNumber,Map<String, Set<String>> filterMap){
		int cntSetting = ParamQueryServiceHelper.getInt(model.getId(), ParamEnum.BG075);
		List<Pair<String, Long>> dataList = Lists.newArrayListWithExpectedSize(10);
		final ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		OlapConnection conn = null;
		try {
			conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
			DistinctSelectCommandInfo selectInfo = new DistinctSelectCommandInfo();
			try{
				// This setter is called by reflection. If it fails, KDBizException reports that
				// the client and server need an upgrade, and the finally block still closes the
				// connection.
				MethodUtils.invokeMethod(selectInfo, "setIncludeDistinctCount",new Object[]{true});
			}catch (Exception e){
				throw new KDBizException("need upgrade olap client above 2.8.17, and olap server above 9.16");
			}
			selectInfo.addDims(new String[] {statDimNumber});
			filterMap.forEach((dim,members)->{
				selectInfo.addFilter(dim, members.toArray(new String[0]));
			});
			try (BgmdOlapReader reader = new BgmdOlapReader(conn,
					new OlapCommand(conn, selectInfo).executeReader(StringMetadataBuilder.INSTANCE),
					new OlapReadOption());) {
				int cnt = 0;
				while(reader.hasNext()) {
					if(cnt>=cntSetting) {
						throw new KDBizException("distinct count over system limit");
					}
					final Object[] row = reader.next();
					// As read here, column 0 holds the count and column 1 holds the member value.
					Pair<String, Long> data = Pair.of(String.valueOf(row[1]), IDUtils.toLong(row[0]));
					dataList.add(data);
					cnt++;
				}
			}
		}
		catch (OlapServerRuntimeException ex) {
			Object[] args = CommonServiceHelper.getShrekException(ex, model);
			if(args != null) {
				throw new KDBizException(ResManager.loadResFormat("“%1”维度“%2”成员查询多维数据库失败，请保存维度进行同步后再重试。", "BgmdShrekDao_5", "epm-eb-common", args));
			}else {
				throw ex;
			}
		}finally {
			if(conn!=null) {
				conn.close();
			}
		}
		return dataList;
	}
	
	/**
	 * Runs the rules on a connection opened for this call only.
	 */
	public void calcRule(Model model,String cubeNumber, String mainDimNumber,Map<String, Set<String>> calcRange,List<kd.epm.eb.common.Pair<String, String>> rules, boolean addLog,OlapExecuteOption olapExecuteOption){
		calcRule(null, model, cubeNumber, mainDimNumber, calcRange, rules, addLog,olapExecuteOption);
	}
	
	/**
	 * Rules run in list order as expressions on FMONEY, with p1 as the left side and p2 as the
	 * formula, over calcRange minus the main dimension. A supplied sandboxConn is used and left
	 * open; otherwise a new connection is opened and closed in finally. rules must be non-null.
	 */
	public void calcRule(OlapConnection sandboxConn ,Model model,String cubeNumber, String mainDimNumber,Map<String, Set<String>> calcRange,List<kd.epm.eb.common.Pair<String, String>> rules, boolean addLog,OlapExecuteOption olapExecuteOption){
		final ComputingCommandInfo command = new ComputingCommandInfo();
		List<DimensionFilterItem> filters = new ArrayList<DimensionFilterItem>(16);
		if (MapUtils.isNotEmpty(calcRange)) {
			calcRange.forEach((k,v)->{
				// The main dimension is dropped from the filters because the rule left sides
				// address it.
				if(k.equals(mainDimNumber)) {
					return;
				}
				filters.add(new DimensionFilterItem(k, new ArrayList<String>(v)));
			});
		}
		command.setFilter(filters);
		command.setMainDimName(mainDimNumber);
		for(kd.epm.eb.common.Pair<String, String> rule : rules){
			FelLambdaExpressionItem exp = new FelLambdaExpressionItem();
			exp.setExpressLeft(rule.p1);
			exp.setExpression(rule.p2);
			command.getExpressionItems().add(exp);
		}
		command.setMainMeaName(SHREK_CUBE_MEASURE);
		ShrekIdCodeUtils.setTraceInfo(command, ShrekIdCodeUtils.getDefaultIdCodes(null));
		// Auditing is optional here, unlike in delete.
		if(addLog){
			OlapDataAuditService.getInstance().enhanceCommandWithAudit(model.getNumber(), cubeNumber, command);
		}
		ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
		OlapConnection conn = null;
		try{
			// fullComputeMode is written straight into the command's private field, and only when
			// it is non-null. Any failure here, including a null olapExecuteOption, is only
			// logged, and the compute runs with the field unchanged.
			Boolean fullComputeMode = olapExecuteOption.getFullComputeMode();
			if(fullComputeMode != null){
				Field field = command.getClass().getDeclaredField("isFullComputeMode");
				field.setAccessible(true);
				field.set(command, fullComputeMode);
			}
		}catch (Exception e){
			log.error("set_isFullComputeMode_error:",e);
		}
		try {
			if(sandboxConn != null){
				 conn = sandboxConn;
			}else{
				 conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);
			}
			OlapCommand cmd = new OlapCommand(conn, command);
			cmd.executeCompute();
		}catch(OlapServerRuntimeException e){
			log.error(e);
			// A server message containing "out of range" becomes KDBizException with code EB060001
			// and a localized overflow message. Other server errors become KDBizException carrying
			// the server message.
			if(StringUtils.contains(e.getMessage(), "out of range")){
				throw new KDBizException(new ErrorCode("EB060001", ResManager.loadKDString("计算结果值已超最大值，本次计算无效。","BgmdShrekDao_2","epm-eb-common",new Object[0])));
			}else {
				throw new KDBizException(e.getMessage());
			}
		}finally{
			if (conn != null && sandboxConn == null) {
				conn.Close();
			}
		}
	}
	
	
	/**
	 * Items are parsed from the server's "history" JSON. queryCommandInfo then fills traceStr,
	 * members, storage and tranTime, and queryCommand fills command.
	 */
	public static class TransactionTraceInfo{
		public Long transactionId = 0L;
		public Long traceId = 0L;
		public String time = null;
		public Object value = null;
		public String command = null;
		public String traceStr = null;
		public Date tranTime = null;
		public StorageTypeEnum storage = null;
		public String[] members = null;
	}
	
	/**
	 * Shared instance through which the ShrekDB methods are called; ShrekDB itself holds only
	 * constants.
	 */
	public static final ShrekDB ShrekDB = new ShrekDB();
	
	public static class ShrekDB{
		/**
		 * MAX_LOG_COUNT caps how many cells are queried. MAX_LOG_SIZE caps the history entries
		 * asked for per cell.
		 */
		private static final int MAX_LOG_COUNT = 10000;
		private static final int MAX_LOG_SIZE = 50;

		/**
		 * Returns null when modelId is null or membersMap is empty. Otherwise it expands each
		 * dimension to leaf members, queries history for each cell combination, sorts the
		 * collected entries and attaches command text. Per-cell failures are skipped, so the list
		 * may be partial.
		 */
		public List<TransactionTraceInfo> queryCommandInfo(@NotNull Long modelId, Long busModelId, Long datasetId, Map<String,Set<String>> membersMap, Date filterTime, Long traceId, int logSize, IModelCacheHelper modelCacheHelper){
			if(IDUtils.isNull(modelId) || CollectionUtils.isEmpty(membersMap)){
				return null;
			}
			LogStats stats = new LogStats("budget-olap-log : ");
			stats.addInfo("begin-query-command.");
			OlapConnection conn = null;
			List<TransactionTraceInfo> trans = new LinkedList<TransactionTraceInfo>();
			Map<String, String> memberMap = new HashMap<String, String>();
			// Clamps logSize: 80 becomes 50, while 0 or -5 becomes 3.
			if(logSize > MAX_LOG_SIZE){
				logSize = MAX_LOG_SIZE;
			}
			if(logSize <= 0){
				logSize = 3;
			}
			if(modelCacheHelper == null){
				modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
			}
			// Any other currentStorage string, such as DynamicCalcAndStored, maps to a null
			// storage.
			Map<String,StorageTypeEnum> storageMap = Maps.newHashMap();
			storageMap.put(BgmdShrekDao.STORAGE_Stored, StorageTypeEnum.STORAGE);
			storageMap.put(BgmdShrekDao.STORAGE_DynamicCalc, StorageTypeEnum.DYNAMIC);
			try{
				final Model model = modelCacheHelper.getModelobj();
				Map<String,List<Long>> viewGroupViews = modelCacheHelper.getViewGroupViewsByBusModel(busModelId);
				List<Dimension> dimensions;
				// EB models use the model-wide connection and every model dimension. Other models
				// need datasetId, which selects the dataset's connection and dimensions; a null id
				// throws.
				if(model.isModelByEB()){
					conn = EbShrekOlapServiceHelper.getConnection(model);
					dimensions = modelCacheHelper.getDimensionList();
				}else {
					if(IDUtils.isNull(datasetId)){
						throw new KDBizException(ResManager.loadKDString("数据集id不能为空。", "", "epm-eb-common", new Object[0]));
					}
					Dataset dataset = Dataset.of(DatasetServiceHelper.loadDatasets(datasetId));
					conn = ShrekOlapServiceHelper.getConnection(model, dataset);
					dimensions = modelCacheHelper.getDimensionList(datasetId);
				}
				DimMembers members = new DimMembers();
				// For each dimension, selected numbers are expanded to leaves through every view
				// of the business model's view group, or through the dimension itself if there are
				// no views. The LinkedHashSet drops duplicates and keeps first-seen order.
				for(Dimension dimension : dimensions){
					List<Long> viewIds = new ArrayList<>(16);
					// The view map may be missing or lack this dimension, which leaves viewIds
					// null or empty. Both cases take the no-view branch.
					if(viewGroupViews!=null){
						viewIds = viewGroupViews.get(dimension.getNumber());
					}
					Set<String> selectedNums = membersMap.get(dimension.getNumber());
					if(selectedNums != null){
						Set<String> leafNums = new LinkedHashSet<>(selectedNums.size());
						if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(viewIds)){
							for(Long viewId : viewIds){
								View view = dimension.getView(viewId);
								if(view != null){
									leafNums.addAll(view.getLeaf(selectedNums));
								}
							}
						}else{
							leafNums.addAll(dimension.getLeaf(selectedNums));
						}
						members.addMembers(dimension.getNumber(), new ArrayList<String>(leafNums));
					}else if(SysDimensionEnum.Account.getNumber().equals(dimension.getNumber())){
						// 科目直接选中数据集下的所有叶子指标
						members.addMembers(dimension.getNumber(), dimension.getLeafMembers().stream()
								.filter(member -> member.getDatasetId()!=null
										&& member.getDatasetId().equals(datasetId))
								.map(Member::getNumber)
								.collect(Collectors.toList()));
					}else{
						// Other unselected dimensions take every leaf, added view by view when
						// views exist.
						if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(viewIds)){
							for(Long viewId : viewIds){
								View view = dimension.getView(viewId);
								if(view != null){
									members.addMembers(dimension.getNumber(), view.getLeafMembers().stream().map(m->m.getNumber()).collect(Collectors.toList()));
								}
							}
						}else{
							members.addMembers(dimension.getNumber(), dimension.getLeafMembers().stream().map(m->m.getNumber()).collect(Collectors.toList()));
						}
					}
				}
				List<String> dimNumbers = members.getDimensions();
				// Combinations come in the order of getDimensions, and the loop stops after
				// MAX_LOG_COUNT cells. Example: 100 × 20 × 10 = 20000 combinations, of which only
				// the first 10000 are queried.
				for(int index = 0;members.hasNext() && index < MAX_LOG_COUNT; index++){
					String[] memberNums = members.next();
					for(int i=0;i<dimNumbers.size();i++){
						// memberMap is reused. Every cell writes the same dimension keys, so each
						// cellKey JSON holds only the current combination.
						memberMap.put(dimNumbers.get(i), memberNums[i]);
					}
					// Asks for at most logSize history entries of FMONEY for this one cell, up to
					// filterTime.
					PropertyBag propertyBag = new PropertyBag(); 
					propertyBag.set("cellKey", JSON.toJSONString(memberMap));
					propertyBag.set("measureName", FacTabFieldDefEnum.FIELD_MONEY.getField());
					propertyBag.set("deadlineTime", ConvertUtils.toString(filterTime));
					propertyBag.set("limit", String.valueOf(logSize));
					FunctionCommandInfo command = new FunctionCommandInfo("queryTransactionTraceInfo", propertyBag);
					try{
						propertyBag = new OlapCommand(conn, command).executeFunction();
						if(propertyBag!= null){
							String history = propertyBag.get("history");
							String currentStorage = propertyBag.get("currentStorage");
							if(kd.epm.eb.common.utils.StringUtils.isNotEmpty(history) && !"[]".equals(history)){
								JavaType javaType = JSONUtils.getMapper().getTypeFactory().constructParametricType(ArrayList.class, TransactionTraceInfo.class);
								List<TransactionTraceInfo> cellTrans = JSONUtils.parse(history, javaType);
								if(cellTrans!=null && !cellTrans.isEmpty()){
									// A non-null traceId keeps only the entries from that trace.
									if(IDUtils.isNotNull(traceId)){
										cellTrans = cellTrans.stream().filter(t->traceId.compareTo(t.traceId) == 0).collect(Collectors.toList());
									}
									cellTrans.forEach(t->{
										if(t.traceId!=null){
											t.traceStr = TraceIdUtil.idToHex(t.traceId);
										}
										// Every entry from this cell shares the same memberNums
										// array. storage comes from the cell's current storage,
										// not from the entry.
										t.members = memberNums;
										t.storage = storageMap.get(currentStorage);
										if(kd.epm.eb.common.utils.StringUtils.isNotEmpty(t.time)){
											// A time that cannot be parsed leaves tranTime null,
											// which puts the entry after all timed ones.
											try{
												t.tranTime = ConvertUtils.toDate(t.time);
											}catch(Throwable e){
											}
										}
									});
									trans.addAll(cellTrans);
								}
							}
						}
					}catch(Exception ex){
						log.error("queryShrekLog-error:", ex.getMessage());
					}
				}
				if(!trans.isEmpty()){
					// Newest first. Entries without tranTime go after all timed entries.
					trans.sort((t1,t2)->{
						Date time1 = t1.tranTime;
						Date time2 = t2.tranTime;
						if(time1==null || time2==null){
							return time1==time2 ? 0 : (time1==null ? 1 : -1);
						}
						return time2.compareTo(time1);
					});
				}
				// Runs after sorting and fetches command text for all collected entries in one
				// call.
				queryCommand(conn, trans);
			}catch(JsonProcessingException ex){
				log.error("json-parse-error", ex);
			}finally{
				ShrekOlapUtils.close(conn);
				stats.addInfo("end-query-command.");
				log.info(stats.toString());
			}
			return trans;
		}
		
		
		/**
		 * Sends the transaction ids in list order and pairs the returned commands by position. Ids
		 * beyond the returned list get a null command. With repeated ids the last position wins:
		 * ids [7, 9, 7] and commands [a, b, c] give 7→c and 9→b, and both entries with 7 get c.
		 */
		private void queryCommand(@NotNull OlapConnection conn, List<TransactionTraceInfo> trans) throws JsonProcessingException{
			if(trans == null || trans.isEmpty()){
				return;
			}
			List<Long> transIds = trans.stream().map(t->t.transactionId).collect(Collectors.toList());
			PropertyBag bag = new PropertyBag();
			bag.set("transactionIds", JSON.toJSONString(transIds));
			OlapCommand olapCommand = new OlapCommand(conn, new FunctionCommandInfo("queryTransactionCommandInfo", bag));
			PropertyBag result = olapCommand.executeFunction();
			String commandStr = result.get("commands");
			if(kd.epm.eb.common.utils.StringUtils.isNotEmpty(commandStr)){
				JavaType javaType = JSONUtils.getMapper().getTypeFactory().constructParametricType(ArrayList.class, String.class);
				List<String> commands = JSONUtils.parse(commandStr, javaType);
				if(commands!=null){
					Map<Long, String> commandMap = new HashMap<Long, String>(transIds.size());
					for(int i=0;i<transIds.size();i++){
						if(i<commands.size()){
							commandMap.put(transIds.get(i), commands.get(i));
						}
					}	
					for(TransactionTraceInfo tran : trans){
						tran.command = commandMap.get(tran.transactionId);
					}
				}	
			}	
		}
		
		/**
		 * Takes the model from the cache, loads the dataset by id, and delegates to the Model and
		 * Dataset overload.
		 */
		public List<BGCell> queryTransData(@NotNull Long datasetId, @NotNull IModelCacheHelper modelCache, @NotNull ShrekTransactionInfo transactionInfo){
			final Model model = modelCache.getModelobj();
			final Dataset dataset = Dataset.of(DatasetServiceHelper.loadDatasets(datasetId));
			return queryTransData(model, dataset, modelCache, transactionInfo);
		}

		public List<BGCell> queryTransData(@NotNull Model model, @NotNull Dataset dataset, @NotNull IModelCacheHelper modelCache, @NotNull ShrekTransactionInfo transactionInfo){
			if(transactionInfo.getValidWriteCount()<=0){
				return Collections.emptyList();
			}
			return Collections.emptyList();
		}
	}


}
