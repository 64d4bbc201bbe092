// Stand-in for the platform's form view: a form page that is not shown. The forms opened from it
// and the error notifications are recorded, in order, for the caller to read back.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormView implements IFormView {

    private final String pageId;

    private IFormView mainView;

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> errorNotifications = new ArrayList<>();

    public FormView(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }
}
