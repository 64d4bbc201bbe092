/*
 * Checks the ways a member becomes the model's Member and PropMember forms, from the model cache
 * and from the stored eb_member record, and which fields each conversion fills.
 */
package kd.epm.eb.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.enums.RangeEnum;

class MemberTest {

    @Test
    void convertsCacheAndStoredMembers() {
        TestModel m = TestModel.sample();
        kd.epm.eb.common.cache.impl.Member e1 = ModelCacheContext.getOrCreate(m.modelId).getMember("Entity", 0L, "E1");

        // The full conversion carries the id, the long number, level 2, the leaf flag, the
        // dimension and the ONLY range; passing false leaves the dimension out.
        Member full = Member.loadFormCache(e1);
        assertEquals(e1.getId(), full.getId());
        assertEquals("Entity!E1", full.getLongNumber());
        assertEquals(2, full.getLevel());
        assertFalse(full.isLeaf());
        assertEquals("Entity", full.getDimension().getNumber());
        assertNull(Member.loadFormCache(e1, false).getDimension());
        assertEquals(RangeEnum.ONLY.getIndex(), full.getRange());

        // The light conversion keeps the name but leaves the level at 0. Member.of has no id and
        // prints only its number.
        Member light = Member.loadFromCacheMember(e1);
        assertEquals("E1 name", light.getName());
        assertEquals(0, light.getLevel());
        Member of = Member.of(e1);
        assertNull(of.getId());
        assertEquals("E1", of.toString());
        // A copy keeps the level but drops the dimension.
        Member copy = full.copy();
        assertEquals(2, copy.getLevel());
        assertNull(copy.getDimension());

        PropMember prop = PropMember.of(e1);
        assertEquals("E1", prop.getNumber());
        assertFalse(prop.isLeaf());

        // from the stored member: only declared properties are read (simpleName is stored as "simplename")
        Member stored = Member.loadFromDynamicObject(BusinessDataServiceHelper.loadSingle(m.id("Entity.E11"), "eb_member"));
        // The stored E11 sits below E1, so its long number has three parts and it is a leaf.
        assertEquals("Entity!E1!E11", stored.getLongNumber());
        assertTrue(stored.isLeaf());
        assertEquals("Entity", stored.getDimension().getNumber());
        assertNull(stored.getSimpleName());
    }
}
