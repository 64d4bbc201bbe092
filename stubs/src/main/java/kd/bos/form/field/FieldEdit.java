// Stand-in for the platform's field edit control: a control that edits one field of the data model.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
