package kd.epm.eb.common.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Serializable dimension model: id, number and name, filled from a DynamicObject or a cache
 * dimension.
 */
public class Dimension implements Serializable {

	private static final long serialVersionUID = 3904178256201749861L;

	private Long id = null;
	private String number = null;
	private String name = null;

	public Dimension(Long id, String number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Returns null for null input.
	 */
	public static Dimension loadFromDynamicobject(DynamicObject object) {
		if (object == null) {
			return null;
		}
		return new Dimension(object.getLong("id"), object.getString("number"), object.getString("name"));
	}

	/**
	 * Returns null for null input.
	 */
	public static Dimension loadFormCache(kd.epm.eb.common.cache.impl.Dimension object) {
		if (object == null) {
			return null;
		}
		return new Dimension(object.getId(), object.getNumber(), object.getName());
	}

	@Override
	public String toString() {
		return this.getNumber();
	}
}
