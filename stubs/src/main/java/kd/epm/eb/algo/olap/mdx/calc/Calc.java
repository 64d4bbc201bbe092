// Stand-in for a compiled expression node of the formula engine: its sub-expressions and its value
// under an evaluation context.
package kd.epm.eb.algo.olap.mdx.calc;

import kd.epm.eb.algo.olap.mdx.Evaluator;

public interface Calc {

    Calc[] getCalcs();

    Object evaluate(Evaluator evaluator);
}
