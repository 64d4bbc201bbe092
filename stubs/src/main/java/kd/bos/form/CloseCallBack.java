// Stand-in for the platform's close callback: names the plugin and the action id that a child form
// reports back to when it closes. Here it only keeps them.
package kd.bos.form;

public class CloseCallBack {

    private final Object plugin;

    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }
}
