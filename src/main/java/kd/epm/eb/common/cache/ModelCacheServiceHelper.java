/*
 * Loads one model from the database into a fresh Model in a fixed order: the model row, its
 * dimensions, the member tree of each dimension, the views and their member trees, then dataset
 * dimension lists and business-model view lists. Each step keys its rows by ids loaded in an
 * earlier step, so rows that point to a dimension, view or member outside the model are skipped.
 * Intermediate maps hold raw parent ids until each tree is built. Every query binds the model id
 * as its only parameter and runs inside a try-with-resources block.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 从库里构建内存模型：体系、维度、成员树、视图、数据集、业务模型的维度视图
 */
public class ModelCacheServiceHelper {

    private static final Log log = LogFactory.getLog(ModelCacheServiceHelper.class);

    /**
     * The class has no instance fields, so one shared instance serves all callers.
     */
    private static final ModelCacheServiceHelper instance = new ModelCacheServiceHelper();

    public static ModelCacheServiceHelper getInstance() {
        return instance;
    }

    /**
     * Columns read for dimension-tree members; setTreeInfo reads the tree columns among them, so
     * this list and that method must agree.
     */
    private static final String MEMBER_FIELDS = "fid, fdimension, fnumber, fname, fsimplename, fparent, flevel, flongnumber, fisleaf, fdseq, fdataset, fshownumber, faggoprt, fdatatype, fdecimalnum";

    /**
     * 构建体系
     *
     * @param modelId 体系id
     * @return 体系；体系不存在时返回 null
     */
    public Model initModel(Long modelId) {
        long start = System.currentTimeMillis();
        Model model = null;
        // Only the first row is read. No row means the model does not exist, and the method
        // returns null before any further query.
        try (DataSet ds = query("select fid, fnumber, fname, fmodeltype from t_eb_model where fid = ?", modelId)) {
            if (ds.hasNext()) {
                Row row = ds.next();
                model = new Model();
                model.setId(row.getLong("fid"));
                model.setNumber(row.getString("fnumber"));
                model.setName(row.getString("fname"));
                // A null model type counts the same as EB.
                model.setModelByEB(row.getString("fmodeltype") == null || "EB".equals(row.getString("fmodeltype")));
            }
        }
        if (model == null) {
            return null;
        }
        // 先取版本再读数据，读数据期间的变更会在下次校验时重建
        model.setVersion(ModelCacheContext.getCubeVersion(modelId));

        // Keyed by id for the member and view steps below; entries keep the fdseq-then-fnumber
        // order of the query, and each dimension is added to the model in that order.
        Map<Long, Dimension> dimensions = new LinkedHashMap<>(16);
        try (DataSet ds = query("select fid, fnumber, fname, fversion from t_eb_dimension where fmodel = ? order by fdseq, fnumber", modelId)) {
            for (Row row : ds) {
                Dimension dimension = new Dimension();
                dimension.setId(row.getLong("fid"));
                dimension.setNumber(row.getString("fnumber"));
                dimension.setName(row.getString("fname"));
                // A null version is stored as 0.
                dimension.setVersion(row.getLong("fversion") == null ? 0L : row.getLong("fversion"));
                dimensions.put(dimension.getId(), dimension);
                model.addDimension(dimension);
            }
        }

        // 维度树
        Map<Long, List<Member>> dimMembers = new HashMap<>(16);
        // One map of raw parent ids for all dimensions, keyed by member id; each tree looks up
        // only its own members in it.
        Map<Long, Long> parentIds = new HashMap<>(256);
        // Kept for the view step, which copies view members from these dimension-tree instances.
        Map<Long, Member> allMembers = new HashMap<>(256);
        try (DataSet ds = query("select " + MEMBER_FIELDS + " from t_eb_member where fmodel = ?", modelId)) {
            for (Row row : ds) {
                Dimension dimension = dimensions.get(row.getLong("fdimension"));
                // Members of a dimension not loaded for this model are skipped.
                if (dimension == null) {
                    continue;
                }
                Member member = new Member();
                member.setId(row.getLong("fid"));
                member.setNumber(row.getString("fnumber"));
                member.setName(row.getString("fname"));
                member.setSimpleName(row.getString("fsimplename"));
                member.setShowNumber(row.getString("fshownumber"));
                // A dataset id of null or 0 is stored as null, so readers need only a null check.
                member.setDatasetId(row.getLong("fdataset") == null || row.getLong("fdataset") == 0L ? null : row.getLong("fdataset"));
                member.setAggType(row.getString("faggoprt"));
                member.setDatatype(row.getString("fdatatype"));
                member.setDecimalnum(toInt(row.getInteger("fdecimalnum")));
                member.setDimension(dimension);
                setTreeInfo(member, row);
                parentIds.put(member.getId(), row.getLong("fparent"));
                allMembers.put(member.getId(), member);
                dimMembers.computeIfAbsent(dimension.getId(), k -> new ArrayList<>(64)).add(member);
            }
        }
        for (Dimension dimension : dimensions.values()) {
            // A dimension without members still gets an empty tree. A member whose parent is not
            // in the same dimension's list becomes a root in MemberTree.
            dimension.getTree().build(dimMembers.getOrDefault(dimension.getId(), new ArrayList<>(0)), parentIds);
        }

        // 视图树：成员属性取维度成员，树信息取视图成员
        Map<Long, View> views = new LinkedHashMap<>(8);
        // Records each view's dimension as its row is read. Views of unloaded dimensions never
        // reach views, so later view-member rows for them are dropped too.
        Map<Long, Dimension> viewDims = new HashMap<>(8);
        try (DataSet ds = query("select fid, fnumber, fname, fdimension from t_eb_dimensionview where fmodel = ? order by fnumber", modelId)) {
            for (Row row : ds) {
                Dimension dimension = dimensions.get(row.getLong("fdimension"));
                if (dimension == null) {
                    continue;
                }
                View view = new View();
                view.setId(row.getLong("fid"));
                view.setNumber(row.getString("fnumber"));
                view.setName(row.getString("fname"));
                views.put(view.getId(), view);
                viewDims.put(view.getId(), dimension);
                dimension.addView(view);
            }
        }
        Map<Long, List<Member>> viewMembers = new HashMap<>(8);
        Map<Long, Map<Long, Long>> viewParentIds = new HashMap<>(8);
        try (DataSet ds = query("select vm.fview, vm.fmember, vm.fparent, vm.flevel, vm.flongnumber, vm.fisleaf, vm.fdseq from t_eb_viewmember vm"
                + " inner join t_eb_dimensionview v on v.fid = vm.fview where v.fmodel = ?", modelId)) {
            for (Row row : ds) {
                Long viewId = row.getLong("fview");
                Member base = allMembers.get(row.getLong("fmember"));
                // Rows for members missing from the dimension trees, or for views not loaded, are
                // skipped.
                if (base == null || !views.containsKey(viewId)) {
                    continue;
                }
                // A separate copy for each view, tagged with the view id, so view trees share no
                // instances or links with the dimension tree.
                Member member = base.copy(viewId);
                setTreeInfo(member, row);
                viewMembers.computeIfAbsent(viewId, k -> new ArrayList<>(64)).add(member);
                // Parent ids are kept per view, since one member can have a different parent in
                // each view.
                viewParentIds.computeIfAbsent(viewId, k -> new HashMap<>(64)).put(member.getId(), row.getLong("fparent"));
            }
        }
        for (View view : views.values()) {
            // A view with no member rows still gets an empty tree.
            view.getTree().build(viewMembers.getOrDefault(view.getId(), new ArrayList<>(0)),
                    viewParentIds.getOrDefault(view.getId(), new HashMap<>(0)));
        }

        // 数据集及其维度
        Map<Long, List<String>> datasetDims = new HashMap<>(4);
        try (DataSet ds = query("select e.fid, d.fnumber from t_eb_dataset_dimentry e inner join t_eb_dataset s on s.fid = e.fid"
                + " inner join t_eb_dimension d on d.fid = e.fdimension where s.fmodel = ? order by e.fid, e.fseq, d.fdseq", modelId)) {
            for (Row row : ds) {
                datasetDims.computeIfAbsent(row.getLong("fid"), k -> new ArrayList<>(16)).add(row.getString("fnumber"));
            }
        }
        // Called once per dataset id with its dimension numbers, ordered by entry sequence and
        // then by dimension sequence; a dataset with no dimension entries does not appear.
        datasetDims.forEach(model::addDataset);

        // 业务模型的维度视图
        try (DataSet ds = query("select b.fbizmodel, d.fnumber, b.fview from t_eb_bizmodelview b inner join t_eb_dimension d on d.fid = b.fdimension"
                + " where b.fmodel = ? order by b.fbizmodel, d.fdseq, b.fview", modelId)) {
            for (Row row : ds) {
                // Builds a map from business model id to dimension number to view ids. Dimensions
                // follow fdseq order and views follow id order, which is the order
                // getMemberByAnyView tries them in.
                model.getBizModelViews().computeIfAbsent(row.getLong("fbizmodel"), k -> new LinkedHashMap<>(8))
                        .computeIfAbsent(row.getString("fnumber"), k -> new ArrayList<>(2)).add(row.getLong("fview"));
            }
        }
        // The member count covers dimension-tree members only; view copies are not counted.
        log.info("initModel:" + modelId + ",version=" + model.getVersion() + ",members=" + allMembers.size()
                + ",cost=" + (System.currentTimeMillis() - start) + "ms");
        return model;
    }

    /**
     * Copies the tree columns shared by member rows and view-member rows. A null level or sequence
     * becomes 0, and only an explicit false flag makes a member a non-leaf.
     */
    private static void setTreeInfo(Member member, Row row) {
        member.setLevel(toInt(row.getInteger("flevel")));
        member.setLongNumber(row.getString("flongnumber"));
        member.setLeaf(!Boolean.FALSE.equals(row.getBoolean("fisleaf")));
        member.setDseq(toInt(row.getInteger("fdseq")));
    }

    private static int toInt(Integer value) {
        return value == null ? 0 : value;
    }

    private static DataSet query(String sql, Long modelId) {
        // Binds the model id as the single parameter of every statement; the caller closes the
        // returned DataSet.
        return DB.queryDataSet("ModelCacheServiceHelper.initModel", BgBaseConstant.epm, sql, new Object[]{modelId});
    }
}
