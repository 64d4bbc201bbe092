/*
 * Serializable value object for one dimension member: ids, names, numbers, level, leaf flag,
 * range, owning dimension and several flags. Instances come from the constructors or from static
 * factories that read a platform DynamicObject, a plain map or a cache-layer member. Each factory
 * fills a different subset of fields, and unfilled fields keep their defaults. copy() duplicates
 * id, name, number, simpleName, longNumber, level, leaf, range, ignore and showNumber, and leaves
 * dimension, part, type, exclude, mapping, viewId and isProperty at their defaults.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.epm.eb.common.enums.RangeEnum;
import kd.sdk.annotation.SdkDeprecated;

public class Member implements Serializable {

	private static final long serialVersionUID = -539993600615079023L;

	public Member() {
	}

	private Long id = null;

	@SdkDeprecated
	public final void setId(Long id) {
		this.id = id;
	}

	public final Long getId() {
		return this.id;
	}
	private String part = null;

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	private String name = null;

	@SdkDeprecated
	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	//用户别名
	private String simpleName = null;
	public final String getSimpleName() {
        return simpleName;
    }

	public final void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    private String type = null;

	public final void setType(String type) {
		this.type = type;
	}

	public final String getType() {
		return this.type;
	}
	private boolean exclude = false;

	public void setExclude(boolean exclude) {
		this.exclude = exclude;
	}

	public boolean isExclude() {
		return this.exclude;
	}

	/**
	 * Builds a name-to-property map of the object's entity type so that each optional field is
	 * read only when the type declares it. A type without "shownumber", for example, leaves
	 * showNumber null instead of failing the read. When getDataEntityType() is null the map stays
	 * empty and only the id is set. The id is always read with getLong("id"). Level is never read
	 * here, so it stays 0. Returns null for a null object.
	 */
	public static Member loadFromDynamicObject(DynamicObject object) {
		if (object == null) {
			return null;
		}
		Map<String, IDataEntityProperty> propMap = new HashMap<>();
		if (object.getDataEntityType() != null) {
			DataEntityPropertyCollection props = object.getDataEntityType().getProperties();
			for (IDataEntityProperty prop : props) {
				propMap.put(prop.getName(), prop);
			}
		}
		Member member = new Member(object.getLong("id"));
		if (propMap.containsKey("name")) {
			member.name = object.getString("name");
		}
		if (propMap.containsKey("number")) {
			member.number = object.getString("number");
		}
		if (propMap.containsKey("simpleName")) {
			member.simpleName = object.getString("simpleName");
		}
		if (propMap.containsKey("longnumber")) {
			member.longNumber = object.getString("longnumber");
		}
		if (propMap.containsKey("isleaf")) {
			member.isLeaf = object.getBoolean("isleaf");
		}
		if (propMap.containsKey("shownumber")) {
			member.showNumber = object.getString("shownumber");
		}
		// The dimension is converted only when the type has a "dimension" property and its value
		// is non-null; otherwise the field stays null.
		if (propMap.containsKey("dimension")) {
			DynamicObject dimensionObject = object.getDynamicObject("dimension");
			if (dimensionObject != null) {
				member.dimension = Dimension.loadFromDynamicobject(dimensionObject);
			}
		}
		return member;
	}

	public static Member loadFormCache(kd.epm.eb.common.cache.impl.Member object) {
		// Delegates with includeDimension set to true, so the owning dimension is converted as
		// well.
		return Member.loadFormCache(object, true);
	}
	/**
	 * Copies id, name, simpleName, number, longNumber, leaf, level and showNumber from the cache
	 * member. The dimension is converted only when includeDimension is true and the cache member
	 * has one. Returns null for a null input.
	 */
	public static Member loadFormCache(kd.epm.eb.common.cache.impl.Member object, boolean includeDimension) {
		if (object == null) {
			return null;
		}
		Member member = new Member(object.getId());
		member.name = object.getName();
		member.simpleName = object.getSimpleName();
		member.number = object.getNumber();
		member.longNumber = object.getLongNumber();
		member.isLeaf = object.isLeaf();
		member.level = object.getLevel();
		member.showNumber = object.getShowNumber();
		if (includeDimension && object.getDimension() != null) {
			member.setDimension(Dimension.loadFormCache(object.getDimension()));
		}
		return member;
	}

	private String number = null;

	public final void setNumber(String number) {
		this.number = number;
	}

	public final String getNumber() {
		return this.number;
	}

	private String showNumber = null;

	public void setShowNumber(String showNumber) {
		this.showNumber = showNumber;
	}

	public String getShowNumber() {
		return this.showNumber;
	}

	private String longNumber = null;

	public final void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	public final String getLongNumber() {
		return this.longNumber;
	}

	private int level = 0;

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}
	private boolean isLeaf = false;
	public final void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public final boolean isLeaf() {
		return this.isLeaf;
	}

	/**
	 * Defaults to the index of RangeEnum.ONLY. Only setRange, the four-argument int constructor
	 * and copy() change it.
	 */
	private int range = RangeEnum.ONLY.getIndex();

	public final void setRange(int range) {
		this.range = range;
	}

	public final int getRange() {
		return this.range;
	}
	private Dimension dimension = null;

	public final void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	public final Dimension getDimension() {
		return this.dimension;
	}

	/**
	 * Transient, so it reads back as false after deserialization, although copy() carries it over.
	 */
	private transient boolean ignore = false;
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public boolean isIgnore() {
		return ignore;
	}

	private boolean isMapping = false;
	public void setMapping(boolean isMapping) {
		this.isMapping = isMapping;
	}

	public boolean isMapping() {
		return isMapping;
	}

	private Long viewId = null;
	public void setViewId(Long viewId) {
		this.viewId = viewId;
	}

	public Long getViewId() {
		return viewId;
	}
	/**
	 * Boxed, so setIsProperty(null) makes isProperty() return null instead of false.
	 */
	private Boolean isProperty = false;
	public void setIsProperty(Boolean isProperty) {
		this.isProperty = isProperty;
	}

	public Boolean isProperty() {
		return isProperty;
	}

	@SdkDeprecated
	public Member(Long id, String name, String number) {
		this.id = id;
		this.name = name;
		this.number = number;
	}

	public Member(Long id, String name, String number, int range) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.range = range;
	}

	public Member(Long id, String name, String number, Boolean isProperty) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.isProperty = isProperty;
	}

	@SdkDeprecated
	public Member(Long id) {
		this.id = id;
	}

	public Member(Dimension dimension) {
		this.dimension = dimension;
	}

    /**
     * Lighter conversion than loadFormCache: it copies only id, name, number, longNumber and leaf,
     * with no simpleName, level, showNumber or dimension.
     */
    public static Member loadFromCacheMember(kd.epm.eb.common.cache.impl.Member object) {
	    if (object == null) {
	        return null;
        }
        Member member = new Member(object.getId());
	    member.name = object.getName();
	    member.number = object.getNumber();
	    member.longNumber = object.getLongNumber();
	    member.isLeaf = object.isLeaf();
        return member;
    }

    /**
     * An empty map returns null, the same as a null map. Values are cast directly: "id" must be a
     * Long and "isleaf" a Boolean. A missing "isleaf" key yields null, and unboxing it into the
     * primitive field throws NullPointerException.
     */
    public static Member loadFromDynamicObject(Map<String, Object> object){
		if (object == null || object.isEmpty()){
			return null;
		}
		Member member = new Member((Long)object.get("id"));
		member.name = (String)object.get("name");
		member.number = (String)object.get("number");
		member.longNumber = (String)object.get("longnumber");
		member.isLeaf = (Boolean) object.get("isleaf");
		return member;
	}
	public Member copy(){
		Member clone = new Member(this.getId(), this.getName(), this.getNumber());
		clone.setSimpleName(this.getSimpleName());
		clone.setLongNumber(this.getLongNumber());
		clone.setLevel(this.getLevel());
		clone.setLeaf(this.isLeaf());
		clone.setRange(this.getRange());
		clone.setIgnore(this.isIgnore());
		clone.setShowNumber(this.getShowNumber());
		return clone;
	}
	/**
	 * Copies only number and name, so the id stays null and the range keeps its default.
	 */
	public static Member of(kd.epm.eb.common.cache.impl.Member member){
		Member result = null;
		if( member != null ){
			result = new Member();
			result.setNumber(member.getNumber());
			result.setName(member.getName());
		}
		return result;
	}

	@Override
	public String toString(){
		return this.getNumber();
	}
}
