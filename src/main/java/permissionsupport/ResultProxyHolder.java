package permissionsupport;

/** The proxy that the running permission screen reports to; set by the requester. */
public final class ResultProxyHolder {
    public static ResultProxyHolder instance;

    public final PermissionResultProxy resultProxy;

    public ResultProxyHolder(PermissionResultProxy resultProxy) {
        this.resultProxy = resultProxy;
    }
}
