// Stand-in for the platform's date field metadata.
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field {
}
