package kd.epm.eb.common.olapdao;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.olap.dataSources.AggOperators;
import kd.bos.olap.server.Cube;
import kd.bos.olap.server.OlapServer;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;

/**
 * Test fixture: a model (TestModel) with dimensions Entity, Account, Metric and its cube on the
 * in-memory cube server, created the way the dimension sync would: every member, parents rolled up
 * from their children.
 * <pre>
 * Entity: Entity > E1 > E11, E12     Account: Account > A11, A12     Metric: Metric > MMoney, MText (text, datatype 5)
 * </pre>
 */
public final class TestCube {

    public final TestModel tm = new TestModel("OM" + System.nanoTime());
    public final IModelCacheHelper cache;
    public final Model model;
    public final String cubeNumber;
    public final Cube cube;

    public TestCube() {
        tm.dim("Entity");
        tm.dim("Account");
        tm.dim("Metric");
        tm.members("Entity", "Entity", null, "E1", "Entity", "E11", "E1", "E12", "E1");
        tm.members("Account", "Account", null, "A11", "Account", "A12", "Account");
        tm.members("Metric", "Metric", null, "MMoney", "Metric", "MText", "Metric");
        DB.execute(BgBaseConstant.epm, "update t_eb_member set fdatatype = '5' where fid = ?", new Object[]{tm.id("Metric.MText")});
        DB.execute(BgBaseConstant.epm, "update t_eb_member set fdecimalnum = 2 where fid = ?", new Object[]{tm.id("Metric.MMoney")});
        param(tm.modelId, "BG075", "100");
        cache = ModelCacheContext.getOrCreate(tm.modelId);
        model = cache.getModelobj();
        cubeNumber = EbShrekOlapServiceHelper.getCubeNumber(model);
        Map<String, List<String>> dims = new LinkedHashMap<>();
        dims.put("Entity", Arrays.asList("Entity", "E1", "E11", "E12"));
        dims.put("Account", Arrays.asList("Account", "A11", "A12"));
        dims.put("Metric", Arrays.asList("Metric", "MMoney", "MText"));
        cube = OlapServer.get().createCube(ConnectionManager.getInstance().getDataSource(model).getDatabase(), cubeNumber, dims);
        cube.addFactor("Entity", "E1", "E11", AggOperators.PLUS);
        cube.addFactor("Entity", "E1", "E12", AggOperators.PLUS);
    }

    /** Sets a budget parameter of a model (0 = global); returns the row id. */
    public static long param(long modelId, String number, String value) {
        long id = DB.genGlobalLongId();
        DB.execute(BgBaseConstant.epm, "insert into t_eb_modelparam(fid, fmodel, fnumber, fvalue) values(?,?,?,?)",
                new Object[]{id, modelId, number, value});
        return id;
    }

    public static BGCell cell(Object value, String... dimMember) {
        Map<String, String> members = new LinkedHashMap<>();
        for (int i = 0; i < dimMember.length; i += 2) {
            members.put(dimMember[i], dimMember[i + 1]);
        }
        return new BGCell(members, value);
    }
}
