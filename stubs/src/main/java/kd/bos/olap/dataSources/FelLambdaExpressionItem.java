// Stand-in for one assignment of a compute command: target "dim@member" := expression.
package kd.bos.olap.dataSources;

public class FelLambdaExpressionItem {
    private String expressLeft;
    private String expression;

    public String getExpressLeft() {
        return expressLeft;
    }

    public void setExpressLeft(String expressLeft) {
        this.expressLeft = expressLeft;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
