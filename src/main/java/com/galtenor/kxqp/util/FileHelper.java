package com.galtenor.kxqp.util;

/** Another name callers use for FileUtils (VmLoader, which imports commons-io's FileUtils). */
public class FileHelper extends FileUtils {
}
