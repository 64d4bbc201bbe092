// Stand-in for a member to create in a cube dimension.
package kd.bos.olap.dataSources;

import kd.bos.olap.metadata.MemberStorageTypes;

public class MemberMetadataItem extends MetadataItem {
    private String name;
    private MemberStorageTypes storageType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStorageType(MemberStorageTypes storageType) {
        this.storageType = storageType;
    }
}
