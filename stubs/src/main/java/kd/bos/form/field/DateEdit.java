// Stand-in for the platform's date edit control.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
