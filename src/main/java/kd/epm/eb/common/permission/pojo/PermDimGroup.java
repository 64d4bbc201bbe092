package kd.epm.eb.common.permission.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 权限维度组合：一组共同做成员权限校验的维度编码.
 */
public class PermDimGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> dimNumbers;

    public List<String> getDimNumbers() {
        return dimNumbers;
    }

    public void setDimNumbers(List<String> dimNumbers) {
        this.dimNumbers = dimNumbers;
    }
}
