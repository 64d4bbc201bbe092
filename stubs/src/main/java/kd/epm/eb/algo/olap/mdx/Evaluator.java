// Stand-in for the formula engine's evaluation context: here only a type handed through to Calc.evaluate.
package kd.epm.eb.algo.olap.mdx;

public interface Evaluator {
}
