package com.galtenor.kxqp.util;

/** Another name callers use for FileUtils. */
public class FileUtil extends FileUtils {
}
