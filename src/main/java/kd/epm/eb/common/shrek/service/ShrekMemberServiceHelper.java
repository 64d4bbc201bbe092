/*
 * Adds virtual members to one cube dimension over a sandbox OLAP connection, batched into one
 * create command. Each member is first probed with the getFactors function on its dimension@number
 * path. Only members whose probe gives a blank or literal "null" result are queued as stored
 * members. The create command runs once, and only if something was queued.
 */
package kd.epm.eb.common.shrek.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.MemberMetadataItem;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.metadata.MemberStorageTypes;
import kd.bos.olap.metadata.MetadataTypes;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * shrek 成员维护
 */
public final class ShrekMemberServiceHelper {

    private ShrekMemberServiceHelper() {
    }

    /**
     * 在沙盒连接的 cube 维度中加入函数虚拟成员(不汇总, 只在沙盒内可见), 已存在的跳过
     */
    public static void addFunctionVirtualMembers(OlapConnection conn, String cubeNumber, Model model, Dataset dataset,
                                                 String dimNumber, List<Member> members, ShrekConfig config) {
        if (members == null || members.isEmpty()) {
            return;
        }
        // The sandbox check comes after the empty-list return, so an empty or null list never
        // throws, even on a non-sandbox connection.
        if (!conn.isSandboxEnv()) {
            throw new KDBizException(ResManager.loadKDString("函数虚拟成员只能加入沙盒。", "ShrekMemberServiceHelper_0", "epm-eb-common"));
        }
        MetadataCommandInfo command = new MetadataCommandInfo();
        command.setMetadataType(MetadataTypes.Member);
        command.setAction(CommandTypes.create);
        // The owner is cube.dimension, e.g. CUBEM01.Entity, so every queued item is created under
        // that dimension.
        command.setOwnerUniqueName(cubeNumber + "." + dimNumber);
        for (Member member : members) {
            PropertyBag bag = new PropertyBag();
            bag.set("cubeName", cubeNumber);
            bag.set("path", dimNumber + "@" + member.getNumber());
            String result = new OlapCommand(conn, new FunctionCommandInfo("getFactors", bag)).executeFunction().get("result");
            // A non-blank result other than the text "null" means the path already resolves in the
            // cube, so that member is not queued.
            if (!StringUtils.isBlank(result) && !"null".equals(result)) {
                continue;
            }
            MemberMetadataItem item = new MemberMetadataItem();
            item.setName(member.getNumber());
            item.setStorageType(MemberStorageTypes.Stored);
            command.getItems().add(item);
        }
        // When every member already exists, no command is sent.
        if (!command.getItems().isEmpty()) {
            new OlapCommand(conn, command).executeNonQuery();
        }
    }
}
