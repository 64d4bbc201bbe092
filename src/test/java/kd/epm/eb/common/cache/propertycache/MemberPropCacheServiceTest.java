/*
 * Tests the per-model member-property cache against the sample model. A property value can be
 * found by one key that joins property and value numbers with '!', or by passing the two numbers
 * apart. Each value carries a global order and maps back to the members tagged with it. A cache
 * taken before a new link keeps serving the old data until updateVersion is called for the model;
 * after that, getOrCreate returns a rebuilt cache.
 */
package kd.epm.eb.common.cache.propertycache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

class MemberPropCacheServiceTest {

    @Test
    void indexesPropertyValuesAndReloadsOnNewVersion() {
        TestModel m = TestModel.sample();
        long ent = m.dims.get("Entity");
        MemberPropCache cache = MemberPropCacheService.getOrCreate(m.modelId);
        // North uses the single '!' key and South uses the three-argument form; both resolve to
        // values of the Region property.
        CustomPropertyValue north = cache.getPropertyValue("Entity", "Region!North");
        CustomPropertyValue south = cache.getPropertyValue("Entity", "Region", "South");
        assertEquals(1, north.getGlobalOrder());
        assertEquals(2, south.getGlobalOrder());
        assertEquals(m.ids.get("Region"), cache.getProperty("Entity", "Region").getId());
        // Values are looked up per dimension, so Region!North, which is registered under Entity,
        // is not found under Account.
        assertNull(cache.getPropertyValue("Account", "Region!North"));
        assertEquals(Arrays.asList("E1", "E11", "E12"), numbers(cache, ent, north.getId()));

        // Tags E2 with South in the stored data, but the next assertion still expects only E21,
        // because no version change has happened yet.
        m.link("Entity", south.getId(), "E2");
        assertEquals(Arrays.asList("E21"), numbers(MemberPropCacheService.getOrCreate(m.modelId), ent, south.getId()));
        MemberPropCacheService.updateVersion(m.modelId);
        assertEquals(Arrays.asList("E2", "E21"), numbers(MemberPropCacheService.getOrCreate(m.modelId), ent, south.getId()));
    }

    /**
     * Returns the sorted numbers of the members of dimension dimId that hold property value
     * valueId; sorting keeps the comparison independent of the cache's order.
     */
    private static java.util.List<String> numbers(MemberPropCache cache, long dimId, long valueId) {
        return cache.getMembersByPropValues(dimId, 0L, valueId).stream().map(BaseCache::getNumber).sorted().collect(Collectors.toList());
    }
}
