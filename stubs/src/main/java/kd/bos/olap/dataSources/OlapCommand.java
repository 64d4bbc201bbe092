// Stand-in for running a command on a connection of the in-memory cube server: queries give a
// reader, a save command gives a writer, computes, metadata commands and server functions run at
// once. Server errors are OlapServerRuntimeException.
package kd.bos.olap.dataSources;

import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.metadata.StringMetadataBuilder;

public class OlapCommand {
    private final OlapConnection conn;
    private final CommandInfo command;

    public OlapCommand(OlapConnection conn, CommandInfo command) {
        this.conn = conn;
        this.command = command;
    }

    public OlapDataReader executeReader(StringMetadataBuilder builder) {
        return new OlapDataReader(conn.getCube().select(conn.getLayer(), (SelectCommandInfo) command));
    }

    public OlapDataWriter CreateWriter() {
        conn.getCube();
        return new OlapDataWriter(conn, (SaveCommandInfo) command);
    }

    public void executeCompute() {
        conn.getCube().compute(conn.getLayer(), (ComputingCommandInfo) command);
    }

    public void executeNonQuery() {
        conn.getCube().metadata(conn.getLayer(), (MetadataCommandInfo) command);
    }

    public PropertyBag executeFunction() {
        return conn.getCube().function(conn.getLayer(), (FunctionCommandInfo) command);
    }
}
