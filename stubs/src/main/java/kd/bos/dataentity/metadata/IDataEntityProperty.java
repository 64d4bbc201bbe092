// Stand-in for the platform's property of an entity type: at least its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    String getAlias();
}
