// Stand-in for an aggregation factor: a child member linked under the command's parent member.
package kd.bos.olap.dataSources;

public class AggFactorMetadataItem extends MetadataItem {
    private final String name;
    private final String memberName;
    private final AggOperators operator;

    public AggFactorMetadataItem(String name, String memberName, AggOperators operator) {
        this.name = name;
        this.memberName = memberName;
        this.operator = operator;
    }

    public String getMemberName() {
        return memberName;
    }

    public AggOperators getOperator() {
        return operator;
    }
}
