// Stand-in for the error the cube server answers with (unknown cube or member, locked data, bad
// expression, ...).
package kd.bos.olap.dataSources;

public class OlapServerRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OlapServerRuntimeException(String message) {
        super(message);
    }
}
