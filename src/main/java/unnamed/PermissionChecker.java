package unnamed;

/** BackgroundTask2's name for {@link InstallPermission}. */
public final class PermissionChecker extends InstallPermission {
}
