/*
 * Tests the local variable cache of a business model. Report variables are inserted straight into
 * t_eb_reportvar and read through VariableCacheService. The returned context is reused as long as
 * a shared version entry in Cache stays present. Removing that entry makes the next read reload
 * from the database under a new version id.
 */
package kd.epm.eb.common.dao.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.cache.Cache;

class VariableCacheServiceTest {

    /**
     * Inserts one variable row with a fresh global id; each test also uses a fresh bizModelId, so
     * rows from other runs never match.
     */
    private static void addVar(long bizModelId, String number, long dimensionId) {
        DB.execute(BgBaseConstant.epm, "insert into t_eb_reportvar(fid, fbizmodelid, fnumber, fdimensionid) values(?,?,?,?)",
                new Object[]{DB.genGlobalLongId(), bizModelId, number, dimensionId});
    }

    @Test
    void listsVariablesAndReloadsWhenTheSharedVersionChanges() {
        long bizModelId = DB.genGlobalLongId();
        addVar(bizModelId, "VarEntity", 11L);
        addVar(bizModelId, "VarAccount", 12L);
        VariableCacheService service = VariableCacheService.getInstance();

        VariableCacheContext first = service.listVariableFromLocalCache(bizModelId);
        // The keys come back as VarAccount, VarEntity although they were inserted the other way
        // round, so the map is expected to be ordered by number.
        assertEquals(Arrays.asList("VarAccount", "VarEntity"), new ArrayList<>(first.getVariableDtoMap().keySet()));
        assertEquals(11L, first.getVariableDtoMap().get("VarEntity").getDimensionId());

        // A variable added without a version change is not seen: the cached context is served.
        addVar(bizModelId, "VarPeriod", 13L);
        assertSame(first, service.listVariableFromLocalCache(bizModelId));

        // Another node's clearCache drops the shared version; the next read here reloads.
        Cache.get().remove(VariableCacheService.CACHE_VARIABLE_GRAPHNODE_VERSION_KEY + bizModelId + "v3");
        VariableCacheContext second = service.listVariableFromLocalCache(bizModelId);
        assertNotEquals(first.getVersionId(), second.getVersionId());
        // Three variables after the reload: the two from the start plus VarPeriod, which was added
        // while the old context was being served.
        assertEquals(3, second.getVariableDtoMap().size());
        // A further read reuses the new version instead of reloading again.
        assertEquals(second.getVersionId(), service.listVariableFromLocalCache(bizModelId).getVersionId());
    }
}
