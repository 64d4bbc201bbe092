/*
 * Immutable pair of a template id and an entity id, used as a hash key. equals and hashCode both
 * use the two ids, and Objects.equals makes two null ids match. The class is not final, so a
 * subclass instance with the same ids passes the instanceof test and counts as equal.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * 模板和组织（Entity 成员）的组合，按两者的值判等
 */
public class TemplateEntityDto implements Serializable {

	private static final long serialVersionUID = 4183207569930418726L;

	private final Long templateId; //模板ID

	private final Long entityId; //组织ID

	public TemplateEntityDto(Long templateId, Long entityId) {
		this.templateId = templateId;
		this.entityId = entityId;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public Long getEntityId() {
		return entityId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TemplateEntityDto)) {
			return false;
		}
		TemplateEntityDto that = (TemplateEntityDto) o;
		return Objects.equals(templateId, that.templateId) && Objects.equals(entityId, that.entityId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(templateId, entityId);
	}
}
