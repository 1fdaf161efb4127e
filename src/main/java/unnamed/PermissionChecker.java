package unnamed;

/** UpdateDownloadTask's name for {@link InstallPermission}. */
public final class PermissionChecker extends InstallPermission {
}
