// Stand-in for the platform's form view: the view a form plugin works on. Here only what the
// library calls: its page id, its main view, opening a child form and an error notification.
// kd.bos.mvc.form.FormView records what is done through it.
package kd.bos.form;

public interface IFormView {

    String getPageId();

    IFormView getMainView();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);
}
