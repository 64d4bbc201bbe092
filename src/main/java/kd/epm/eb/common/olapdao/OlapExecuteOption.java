/*
 * Holds one boxed fullComputeMode option, which stays null until it is set, so readers have to
 * handle null.
 */
package kd.epm.eb.common.olapdao;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OlapExecuteOption {
    private static final Log log = LogFactory.getLog(OlapExecuteOption.class);
    private Boolean fullComputeMode;
    public Boolean getFullComputeMode() {
        return fullComputeMode;
    }
    public void setFullComputeMode(Boolean fullComputeMode) {
        this.fullComputeMode = fullComputeMode;
    }
}
