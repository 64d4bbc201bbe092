// Stand-in for a save command's fixed dimension: one member that every written row gets.
package kd.bos.olap.dataSources;

public class FixedDimension {
    private final String dimension;
    private final String member;

    public FixedDimension(String dimension, String member) {
        this.dimension = dimension;
        this.member = member;
    }

    public String getDimension() {
        return dimension;
    }

    public String getMember() {
        return member;
    }

    @Override
    public String toString() {
        return dimension + "=" + member;
    }
}
