// Stand-in for the cube client's metadata actions; the in-memory cube server handles create.
package kd.bos.olap.common;

public enum CommandTypes {
    create
}
