// Stand-in for the cube client's metadata object kinds: members of a dimension and the
// aggregation factors (parent -> child links) of a member.
package kd.bos.olap.metadata;

public enum MetadataTypes {
    Member,
    AggFactor
}
