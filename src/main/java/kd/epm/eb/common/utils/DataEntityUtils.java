/*
 * Helpers that change runtime entity types. registerProperties adds the two properties a
 * multi-select basedata row needs, and removeMaimEntityInvalidataPropItem drops properties from a
 * main entity by name.
 */
package kd.epm.eb.common.utils;

import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * 运行时实体类型工具
 */
public class DataEntityUtils {

	/**
	 * 多选基础资料行上引用基础资料的属性
	 */
	public static final String MUL_BASEDATA_PROP = "fbasedataid";

	private DataEntityUtils() {
	}

	/**
	 * 为多选基础资料的行类型注册属性：引用基础资料的属性 fbasedataid 及其标识 fbasedataid_id
	 */
	public static void registerProperties(DynamicObjectType newType, String baseDataEntityName) {
		// The id property is built first because the basedata property links to it through
		// setRefIdProp and setRefIdPropName. Both properties copy the row type's dbIgnore flag, so
		// they are stored or skipped together with the row.
		LongProp idProp = new LongProp();
		idProp.setName(MUL_BASEDATA_PROP + "_id");
		idProp.setDbIgnore(newType.isDbIgnore());
		BasedataProp basedataProp = new BasedataProp();
		basedataProp.setName(MUL_BASEDATA_PROP);
		basedataProp.setDbIgnore(newType.isDbIgnore());
		basedataProp.setBaseEntityId(baseDataEntityName);
		basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(baseDataEntityName));
		basedataProp.setRefIdProp(idProp);
		basedataProp.setRefIdPropName(idProp.getName());
		newType.addProperty(basedataProp);
		newType.addProperty(idProp);
	}

	/**
	 * 运行时向类型加入属性前调用；此处的实体类型不冻结属性集合，随后的 addProperty 直接生效
	 */
	public static void makeUnmodifiable(DynamicObjectType dataEntityType) {
		Objects.requireNonNull(dataEntityType, "dataEntityType");
	}

	/**
	 * 从主实体移除与该多选基础资料同名的属性项（含刚加入的和此前残留的），属性再按容器加到它应在的位置
	 */
	public static void removeMaimEntityInvalidataPropItem(MainEntityType mainEntityType, MulBasedataProp prop) {
		// Matching ignores case and skips properties with a null name. Every match is removed, not
		// just the first.
		mainEntityType.getProperties().removeIf(p -> p.getName() != null && p.getName().equalsIgnoreCase(prop.getName()));
	}
}
