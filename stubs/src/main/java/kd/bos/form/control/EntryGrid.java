// Stand-in for the platform's entry grid control: the container that shows an entry; its key is the
// entry's key.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class EntryGrid extends Container {
}
