// Stand-in for the platform's form show types: how a child form is opened.
package kd.bos.form;

public enum ShowType {
    Modal,
    NewTabPage,
    MainNewTabPage
}
