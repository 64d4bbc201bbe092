/*
 * Stamps olap commands with the current user, model number and cube number as extension
 * properties, through one shared instance that keeps no state.
 */
package kd.epm.eb.common.elasticsearch;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.olap.dataSources.CommandInfo;

/**
 * 多维数据审计: 在写入/计算命令上带上操作人、体系、cube 信息, 随命令记入多维库事务日志
 */
public final class OlapDataAuditService {

    private static final String AUDIT_USER = "auditUserId";
    private static final String AUDIT_MODEL = "auditModel";
    private static final String AUDIT_CUBE = "auditCube";

    private static final OlapDataAuditService INSTANCE = new OlapDataAuditService();

    private OlapDataAuditService() {
    }

    public static OlapDataAuditService getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing for a null command. Otherwise it creates the extension map when the command has
     * none and overwrites any earlier audit entries.
     */
    public void enhanceCommandWithAudit(String modelNumber, String cubeNumber, CommandInfo command) {
        if (command == null) {
            return;
        }
        Map<String, String> ext = command.getExtProperties();
        if (ext == null) {
            ext = new HashMap<>();
            command.setExtProperties(ext);
        }
        RequestContext context = RequestContext.get();
        // When this thread has no request context, the user entry is stored as null rather than
        // left out.
        ext.put(AUDIT_USER, context == null ? null : context.getUserId());
        ext.put(AUDIT_MODEL, modelNumber);
        ext.put(AUDIT_CUBE, cubeNumber);
    }
}
