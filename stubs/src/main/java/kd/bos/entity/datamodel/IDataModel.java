// Stand-in for the platform's form data model: field values of the form by field key.
// kd.bos.entity.datamodel.DataModel keeps them and turns a base-data id into its record.
package kd.bos.entity.datamodel;

public interface IDataModel {

    void setValue(String key, Object value);

    Object getValue(String key);
}
