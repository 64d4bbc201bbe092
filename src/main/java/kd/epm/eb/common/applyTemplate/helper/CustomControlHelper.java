/*
 * Builds form layout metadata, data-model properties and edit controls at runtime, so a form can
 * carry fields that its designed layout does not have. The createEntry* methods pair an
 * EntryFieldAp, which holds the key, name, lock and update-event flag, with a field object chosen
 * by FieldTypeEnum. The createDynamic*Prop methods build matching properties flagged dbIgnore,
 * which keeps them out of database mapping. addMultiBaseDataF7ToMainEntity is the one method that
 * changes an existing object: it adds a multi-select basedata property to the given entity type.
 * Every member is static and the constructor is private.
 */
package kd.epm.eb.common.applyTemplate.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.epm.eb.common.applyTemplate.constants.BussPlanEntryPresetFieldsEnum;
import kd.epm.eb.common.applytemplatecolumn.FieldTypeEnum;
import kd.epm.eb.common.utils.DataEntityUtils;
import kd.epm.eb.common.utils.StringUtils;

public class CustomControlHelper {

	private CustomControlHelper(){
	}
	/**
	 * 动态创建分录行数据填报字段ap
	 * @param fieldKey		字段key
	 * @param fieldName		字段名称
	 * @param fieldTypeEnum FieldTypeEnum类型
	 * @return 返回EntryFieldAp对象
	 */
	public static EntryFieldAp createEntryFieldAp(String fieldKey, String fieldName, FieldTypeEnum fieldTypeEnum) {
		// The map only carries the lock setting into createDynamicEntryFieldAp. The 16 is just the
		// initial capacity.
		Map<String, String> propMap = new HashMap<>(16);
		// Text fields, and any type with no case below, keep the lock "new,view". The Boolean and
		// basedata cases remove the key and rebuild the ap without a lock.
		propMap.put("lock", "new,view");
		EntryFieldAp entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
		switch (fieldTypeEnum) {
		case TextField:
			TextField textField = createDynamicTextField(fieldKey,fieldName);
			entryFieldAp.setField(textField);
			break;
		case Boolean:
			propMap.remove("lock");
			// The first ap already had the lock applied, so it is replaced by one built from the
			// map after the key was removed.
			entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
			entryFieldAp.setLabelDirection("true");
			CheckBoxField dynamicCheckBoxField = createDynamicCheckBoxField(fieldKey, fieldName);
			entryFieldAp.setField(dynamicCheckBoxField);
			break;
		case BaseDataField:
			propMap.remove("lock");
			entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
			// Quick add-new is turned off on the ap and detail viewing is turned off on the field.
			// The builder marks the field as required.
			entryFieldAp.setQuickAddNew(false);
			BasedataField basedataField = createDynamicBasedataField(fieldKey, fieldName);
			basedataField.setViewDetail(false);
			entryFieldAp.setField(basedataField);
			break;
		case MulBaseDataField:
			propMap.remove("lock");
			entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
			entryFieldAp.setQuickAddNew(false);
			MulBasedataField mulBasedataField = createDynamicMulBasedataField(fieldKey, fieldName);
			entryFieldAp.setField(mulBasedataField);
			break;
		// Any other type returns the locked ap with no field attached.
		default:
			break;
		}
		return entryFieldAp;
	}

	/**
	 * 动态创建分录行预置数据填报字段--预算主信息ap
	 * @param fieldKey		字段key
	 * @param fieldName		字段名称
	 * @param fieldTypeEnum 字段类型
	 * @return 返回EntryFieldAp对象
	 */
	public static EntryFieldAp createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(String fieldKey, String fieldName, FieldTypeEnum fieldTypeEnum, List<ComboItem> comboItems) {
		// A field is attached only for TextField with one of the two preset column keys. Any other
		// key or type returns the ap with lock "new,view" and no field.
		Map<String, String> propMap = new HashMap<>(16);
		propMap.put("lock", "new,view");
		EntryFieldAp entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
		switch (fieldTypeEnum) {
			case TextField:
				if(BussPlanEntryPresetFieldsEnum.MAINBUDGETINFO.getColKey().equals(fieldKey)){
					// The main-budget-info column becomes a required single-select combo, and its
					// options are the given comboItems.
					ComboField comboField = createDynamicComboField(fieldKey, fieldName);
					comboField.setMustInput(true);
					comboField.setItems(comboItems);
					entryFieldAp.setField(comboField);
					//预置字段清空锁定
					entryFieldAp.setLock("");
					entryFieldAp.setFireUpdEvt(true);
				}else if(BussPlanEntryPresetFieldsEnum.BUSINESSPLANSHEET.getColKey().equals(fieldKey)){
					propMap.remove("lock");
					// The business-plan-sheet column becomes a multi-select combo over the same
					// item list. Unlike the single combo, it is not marked required here.
					MulComboField mulComboField = createDynamicMulComboField(fieldKey, fieldName);
					mulComboField.setItems(comboItems);
					entryFieldAp.setField(mulComboField);
					//预置字段清空锁定
					entryFieldAp.setLock("");
					entryFieldAp.setFireUpdEvt(true);
				}
				break;
			default:
				break;
		}
		return entryFieldAp;
	}

	/**
	 * Key and id both take fieldKey. The text, date and check-box builders set only the key.
	 */
	private static ComboField createDynamicComboField(String fieldKey, String fieldName) {
		ComboField comboField = new ComboField();
		comboField.setKey(fieldKey);
		comboField.setId(fieldKey);
		comboField.setName(new LocaleString(fieldName));
		return comboField;
	}



	private static MulComboField createDynamicMulComboField(String fieldKey, String fieldName) {
		MulComboField mulComboField = new MulComboField();
		mulComboField.setKey(fieldKey);
		mulComboField.setId(fieldKey);
		mulComboField.setName(new LocaleString(fieldName));
		return mulComboField;
	}

	/**
	 * Required like the single basedata field, but this one also sets basedata edit style 1.
	 */
	public static MulBasedataField createDynamicMulBasedataField(String fieldKey, String fieldName) {
		MulBasedataField field = new MulBasedataField();
		field.setMustInput(true);
		field.setKey(fieldKey);
		field.setId(fieldKey);
		field.setBasedataEditStyle(1);
		field.setName(new LocaleString(fieldName));
		return field;
	}
	public static BasedataField createDynamicBasedataField(String fieldKey, String fieldName) {
		BasedataField field = new BasedataField();
		field.setMustInput(true);
		field.setKey(fieldKey);
		field.setId(fieldKey);
		field.setName(new LocaleString(fieldName));
		return field;
	}

	/**
	 * Check boxes get show style 2 and no id, and they are not marked required.
	 */
	public static CheckBoxField createDynamicCheckBoxField(String fieldKey, String fieldName) {
		CheckBoxField checkBoxField = new CheckBoxField();
		checkBoxField.setKey(fieldKey);
		checkBoxField.setName(new LocaleString(fieldName));
		checkBoxField.setShowStyle(2);
		return checkBoxField;
	}

	/**
	 * 动态创建分录ap
	 * @param entryKey
	 * @return
	 */
	public static EntryAp createDynamicEntryAp(String entryKey){
		EntryAp entryAp = new EntryAp();
		//查看界面分录无需右击增行批量、设置和字段排序等等
		entryAp.setKey(entryKey);
		// The grid shows 50 rows per page, and order-and-filter is set to 0.
		entryAp.setPageRow(50);
		entryAp.setOrderAndFilter(0);

		return entryAp;
	}

	/**
	 * 动态创建流式布局ap
	 * @param panelKey
	 * @return
	 */
	public static FlexPanelAp createDynamicFlexPanelAp(String panelKey){
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey(panelKey);
		return flexPanelAp;
	}

	/**
	 * 动态创建FieldAp的Ap
	 * @param fieldKey 字段key
	 * @param fieldName 字段名称
	 * @param propMap   key-value对集合，此处未使用
	 * @return 返回FieldAp
	 */
	public static FieldAp createDynamicFieldAp(String fieldKey, String fieldName, Map<String, String> propMap) {
		// Only the key, name and update event are set. No id, lock or field object is attached
		// here.
		FieldAp fieldAp = new FieldAp();
		fieldAp.setKey(fieldKey);
		fieldAp.setName(new LocaleString(fieldName));
		fieldAp.setFireUpdEvt(true);
		return fieldAp;
	}


	/**
	 * 动态创建EntryFieldAp的Ap
	 * @param fieldKey 字段key
	 * @param fieldName 字段名称
	 * @param propMap   key-value对集合，用于设置锁定
	 * @return 返回EntryFieldAp
	 */
	public static EntryFieldAp createDynamicEntryFieldAp(String fieldKey, String fieldName, Map<String, String> propMap) {
		EntryFieldAp entryFieldAp = new EntryFieldAp();
		entryFieldAp.setKey(fieldKey);
		entryFieldAp.setId(fieldKey);
		entryFieldAp.setName(new LocaleString(fieldName));
		entryFieldAp.setFireUpdEvt(true);
		// A missing or empty lock leaves the lock unset. That is how callers that removed the key
		// get an ap with no lock.
		String lock = propMap.get("lock");
		if (StringUtils.isNotEmpty(lock)) {
			entryFieldAp.setLock(lock);
		}
		return entryFieldAp;
	}

	public static TextField createDynamicTextField(String fieldKey, String fieldName) {
		TextField textField = new TextField();
		textField.setKey(fieldKey);
		textField.setName(new LocaleString(fieldName));
		return textField;
	}

	public static DateField createDynamicDateField(String fieldKey, String fieldName) {
		DateField dateField = new DateField();
		dateField.setKey(fieldKey);
		dateField.setName(new LocaleString(fieldName));
		return dateField;
	}

	/**
	 * Flagged dbIgnore with an empty alias, so no database column is mapped to this property. The
	 * date builder below does the same.
	 */
	public static TextProp createDynamicTextProp(String propName, String displayName) {
		TextProp textProp = new TextProp();
		textProp.setName(propName);
		textProp.setDisplayName(new LocaleString(displayName));
		textProp.setDbIgnore(true);
		textProp.setAlias("");
		return textProp;
	}
	public static DateProp createDynamicDateProp(String propName, String displayName) {
		DateProp dateProp = new DateProp();
		dateProp.setName(propName);
		dateProp.setDisplayName(new LocaleString(displayName));
		dateProp.setDbIgnore(true);
		dateProp.setAlias("");
		return dateProp;
	}

	/**
	 * Flagged dbIgnore like the text and date props, but its alias is left unchanged.
	 */
	public static BooleanProp createDynamicBooleanProp(String propName, String displayName) {
		BooleanProp booleanProp = new BooleanProp();
		booleanProp.setName(propName);
		booleanProp.setDisplayName(new LocaleString(displayName));
		booleanProp.setDbIgnore(true);
		return booleanProp;
	}
	public static FieldProp createDynamicFieldProp(String propName, String displayName,FieldTypeEnum fieldTypeEnum) {
		// Starts as a plain FieldProp, which is returned unchanged for every type other than
		// TextField and Boolean.
		FieldProp fieldProp = new FieldProp();
		switch (fieldTypeEnum) {
			case TextField:
				fieldProp = createDynamicTextProp(propName,displayName);
				break;
			case Boolean:
				fieldProp = createDynamicBooleanProp(propName,displayName);
				break;
			default:
				break;
		}
		return fieldProp;
	}

	/**
	 * Builds a single basedata reference. The LongProp named key + "_id" holds the referenced id,
	 * so key "org" gives "org_id". The complex type is the cached entity type of refBaseDataKey.
	 * Both props are dbIgnore.
	 */
	public static BasedataProp createDynamicBaseDataProp(String key, String refBaseDataKey) {
		BasedataProp basedataProp = new BasedataProp();
		LongProp idprop = new LongProp();
		basedataProp.setDbIgnore(true);
		idprop.setDbIgnore(true);
		idprop.setName(key + "_id");
		basedataProp.setName(key);
		basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(refBaseDataKey));
		basedataProp.setBaseEntityId(refBaseDataKey);
		basedataProp.setRefIdProp(idprop);
		basedataProp.setRefIdPropName(idprop.getName());
		return basedataProp;
	}


	public static void addMultiBaseDataF7ToMainEntity(Container targContainer,MainEntityType targetEntity, String f7key, String baseDataEntity) {

		DynamicObjectType originalType = EntityMetadataCache.getDataEntityType(baseDataEntity);

		DynamicObjectType multiSelcType = new DynamicObjectType(f7key);
		// The new item type copies its alias and route key from the basedata entity. With a blank
		// alias it becomes dbIgnore and gets an empty route key.
		multiSelcType.setAlias(originalType.getAlias());
		multiSelcType.setDbIgnore(kd.bos.dataentity.utils.StringUtils.isBlank(originalType.getAlias()));
		multiSelcType.setDBRouteKey(kd.bos.dataentity.utils.StringUtils.isNotBlank(originalType.getAlias()) ? originalType.getDBRouteKey() : "");
		multiSelcType.setExtendName(baseDataEntity);

		DataEntityUtils.registerProperties(multiSelcType, baseDataEntity);
		MulBasedataProp basedataProp = new MulBasedataProp(f7key,multiSelcType);
		basedataProp.setName(f7key);
		basedataProp.setBaseEntityId(baseDataEntity);
		// Selected items are displayed by their name property.
		basedataProp.setDisplayProp("name");
		// The target entity, and its parent if there is one, are passed to makeUnmodifiable before
		// any property is added. removeMaimEntityInvalidataPropItem runs after the first add.
		DataEntityUtils.makeUnmodifiable(targetEntity);
		if(targetEntity.getParent()!=null){
			DataEntityUtils.makeUnmodifiable(targetEntity.getParent());
		}
		targetEntity.addProperty(basedataProp);
		DataEntityUtils.removeMaimEntityInvalidataPropItem(targetEntity,basedataProp);
		// For an entry grid, the prop is also added to the item type of the EntryProp stored under
		// the container's key. The entity must hold such an EntryProp, or the cast or lookup
		// throws.
		if(targContainer instanceof EntryGrid){
			((EntryProp) targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType.addProperty(basedataProp);
		}else{
			targetEntity.addProperty(basedataProp);
		}
	}

	/**
	 * 动态创建下拉框field动态属性
	 * @param key
	 * @param displayName
	 * @return
	 */
	public static ComboProp createDynamicComboFieldProp(String key, String displayName) {
		// Same dbIgnore and empty alias as the other props. Combo items are not set here.
		ComboProp comboProp = new ComboProp();
		comboProp.setDbIgnore(true);
		comboProp.setName(key);
		comboProp.setAlias("");
		comboProp.setDisplayName(new LocaleString(displayName));

		return comboProp;
	}

	/**
	 * 动态创建TextEdit
	 * @param key
	 * @param dataModel
	 * @param view
	 * @return
	 */
	public static TextEdit createDynamicTextEdit(String key,IDataModel dataModel,IFormView view) {
		// Binds the edit to the given model and view. Nothing here adds it to a form container.
		TextEdit edit = new TextEdit();
		edit.setKey(key);
		edit.setView(view);
		edit.setModel(dataModel);
		return edit;
	}

	/**
	 * 动态创建DateEdit
	 * @param key
	 * @param dataModel
	 * @param view
	 * @return
	 */
	public static DateEdit createDynamicDateEdit(String key,IDataModel dataModel,IFormView view) {
		// Same binding as createDynamicTextEdit, but for a date control.
		DateEdit edit = new DateEdit();
		edit.setKey(key);
		edit.setView(view);
		edit.setModel(dataModel);
		return edit;
	}
}
