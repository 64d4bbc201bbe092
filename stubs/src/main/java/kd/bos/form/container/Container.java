// Stand-in for the platform's container control (a panel, a grid ...): a control with a key.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
