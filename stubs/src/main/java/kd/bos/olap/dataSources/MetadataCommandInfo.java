// Stand-in for a metadata command: create members in "cube.dim" or aggregation factors under
// "cube.dim.parent".
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.List;

import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.metadata.MetadataTypes;

public class MetadataCommandInfo extends CommandInfo {
    private MetadataTypes metadataType;
    private CommandTypes action;
    private String ownerUniqueName;
    private final List<MetadataItem> items = new ArrayList<>();

    public MetadataTypes getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(MetadataTypes metadataType) {
        this.metadataType = metadataType;
    }

    public void setAction(CommandTypes action) {
        this.action = action;
    }

    public String getOwnerUniqueName() {
        return ownerUniqueName;
    }

    public void setOwnerUniqueName(String ownerUniqueName) {
        this.ownerUniqueName = ownerUniqueName;
    }

    public List<MetadataItem> getItems() {
        return items;
    }
}
