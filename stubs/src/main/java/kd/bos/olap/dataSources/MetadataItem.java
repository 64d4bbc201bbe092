// Stand-in for the base of the items of a metadata command.
package kd.bos.olap.dataSources;

public abstract class MetadataItem {
}
