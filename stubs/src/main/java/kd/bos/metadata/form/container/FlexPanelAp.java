// Stand-in for the platform's flex panel appearance metadata (a layout container by key).
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.control.ControlAp;

public class FlexPanelAp extends ControlAp {
}
