/*
 * PersonInfoBusObject parses these names from strings, so renaming a constant breaks callers.
 */
package ctrip.android.personinfo;

/**
 * Where a download of the member's personal data stands.
 */
public enum DownloaderStateEnum {
    init, isLoading, isLoadingSuccess, isLoadingFail
}
