// Stand-in for the cube server itself: an in-process registry of cubes by database (a model's
// data source) and cube name. A test or an administrator creates a cube with its dimensions and
// members here, as the platform's dimension sync would; everything else goes through the
// client API (OlapConnection, OlapCommand, ...).
package kd.bos.olap.server;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.olap.dataSources.OlapServerRuntimeException;

public final class OlapServer {
    private static final OlapServer INSTANCE = new OlapServer();

    private final Map<String, Cube> cubes = new ConcurrentHashMap<>();

    public static OlapServer get() {
        return INSTANCE;
    }

    private OlapServer() {
    }

    /** Creates (or replaces) a cube; the map gives its dimensions in order and their members. */
    public Cube createCube(String database, String cubeName, Map<String, ? extends Collection<String>> dimensionMembers) {
        Cube cube = new Cube(cubeName, dimensionMembers);
        cubes.put(key(database, cubeName), cube);
        return cube;
    }

    public Cube getCube(String database, String cubeName) {
        Cube cube = cubes.get(key(database, cubeName));
        if (cube == null) {
            throw new OlapServerRuntimeException("Cube '" + cubeName + "' does not exist in database '" + database + "'.");
        }
        return cube;
    }

    private static String key(String database, String cubeName) {
        return database + "/" + cubeName;
    }
}
