// Stand-in for a connection to one cube of the in-memory cube server (kd.bos.olap.server).
// createSandbox() turns it into a temporary sandbox: what it writes or adds is seen only through
// this connection and is dropped when the returned Closeable is closed. close()/Close() are
// idempotent; a closed connection refuses commands.
package kd.bos.olap.dataSources;

import java.io.Closeable;

import kd.bos.olap.server.Cube;
import kd.bos.olap.server.CubeLayer;
import kd.bos.olap.server.OlapServer;

public class OlapConnection implements AutoCloseable {
    private final String database;
    private final String cubeName;
    private CubeLayer sandbox;
    private boolean closed;

    public OlapConnection(String database, String cubeName) {
        this.database = database;
        this.cubeName = cubeName;
    }

    public Cube getCube() {
        if (closed) {
            throw new OlapServerRuntimeException("Connection to cube '" + cubeName + "' is closed.");
        }
        return OlapServer.get().getCube(database, cubeName);
    }

    /** The layer commands on this connection read and write. */
    public CubeLayer getLayer() {
        Cube cube = getCube();
        return sandbox != null ? sandbox : cube.getBase();
    }

    public boolean isSandboxEnv() {
        return sandbox != null;
    }

    public Closeable createSandbox() {
        if (sandbox != null) {
            throw new OlapServerRuntimeException("Connection is already in a sandbox.");
        }
        CubeLayer layer = new CubeLayer(getCube().getBase());
        sandbox = layer;
        return () -> {
            if (sandbox == layer) {
                sandbox = null;
            }
        };
    }

    @Override
    public void close() {
        closed = true;
        sandbox = null;
    }

    public void Close() {
        close();
    }
}
