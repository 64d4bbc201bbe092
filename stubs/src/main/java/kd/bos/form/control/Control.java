// Stand-in for the platform's form control: a control of a form page, bound to its view and data
// model by key. Here it only keeps the three.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class Control {

    private String key;

    private IFormView view;

    private IDataModel model;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }
}
