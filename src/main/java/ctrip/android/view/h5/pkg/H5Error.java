/*
 * Lists every outcome of the hybrid package pipeline as a fixed code with a text. None, code 0, is
 * the only success. H5InstallManager returns the Hybrid_*, Save_Download_File and Check_Signature
 * values, and callers compare the result against None.
 */
package ctrip.android.view.h5.pkg;

/**
 * Result of loading, downloading or installing a hybrid package. code is what status reports
 * and metrics carry; description is for logs.
 */
public enum H5Error {
    None(0, "成功"),
    Load_Cancel(1, "加载取消"),
    HotFix_Install(2, "Hotfix安装失败"),
    Hybrid_Copy_Asset_File(3, "拷贝APK内置包失败"),
    Hybrid_Merge_Patch_Dir(4, "合并增量包目录失败"),
    Hybrid_Unzip_Download_File(5, "解压下载包失败"),
    Hybrid_Unzip_Asset_File(6, "解压APK内置包失败"),
    Hybrid_Rename_Bak_Dir(7, "重命名备份目录失败"),
    Plugin_Install(8, "插件安装失败"),
    Plugin_Merge(9, "插件合并失败"),
    Retry_Max_Times(10, "达到最大重试次数"),
    Download_File(11, "下载失败"),
    Save_Download_File(12, "保存下载文件失败"),
    Check_Signature(13, "签名校验失败");

    public final int code;
    public final String description;

    H5Error(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
