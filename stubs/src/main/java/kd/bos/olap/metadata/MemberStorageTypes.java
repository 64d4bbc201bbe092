// Stand-in for the cube client's member storage kinds (a stored member keeps its own cells).
package kd.bos.olap.metadata;

public enum MemberStorageTypes {
    Stored
}
