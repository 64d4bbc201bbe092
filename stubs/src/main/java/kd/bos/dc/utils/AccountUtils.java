// Stand-in for the platform's account directory: the accounts of this environment are the
// configuration value "dc.accounts" ("tenant:account,tenant:account"); when it is not set, the
// account of the current request context is the only one.
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.util.ConfigurationUtil;

public final class AccountUtils {

    private AccountUtils() {
    }

    public static List<Account> getAllAccountsOfCurrentEnv() {
        List<Account> accounts = new ArrayList<>();
        String configured = ConfigurationUtil.getString("dc.accounts");
        if (configured != null && !configured.trim().isEmpty()) {
            for (String item : configured.split(",")) {
                String[] parts = item.trim().split(":", 2);
                if (parts.length == 2) {
                    accounts.add(new Account(parts[0].trim(), parts[1].trim()));
                }
            }
        } else if (RequestContext.get() != null && RequestContext.get().getAccountId() != null) {
            accounts.add(new Account(RequestContext.get().getTenantId(), RequestContext.get().getAccountId()));
        }
        return accounts;
    }
}
