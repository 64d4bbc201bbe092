// Stand-in for a cube server function call: a function name and its string parameters.
package kd.bos.olap.dataSources;

import kd.bos.olap.common.PropertyBag;

public class FunctionCommandInfo extends CommandInfo {
    private final String functionName;
    private final PropertyBag parameters;

    public FunctionCommandInfo(String functionName, PropertyBag parameters) {
        this.functionName = functionName;
        this.parameters = parameters == null ? new PropertyBag() : parameters;
    }

    public String getFunctionName() {
        return functionName;
    }

    public PropertyBag getParameters() {
        return parameters;
    }
}
