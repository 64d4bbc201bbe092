// Stand-in for the cube client's metadata builder that makes a reader return members as strings
// (the only kind the in-memory cube server returns).
package kd.bos.olap.metadata;

public final class StringMetadataBuilder {
    public static final StringMetadataBuilder INSTANCE = new StringMetadataBuilder();

    private StringMetadataBuilder() {
    }
}
