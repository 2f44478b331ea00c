/*
 * Implements IFileManageProvider and declares no members of its own.
 */
package com.elvavo.elvavo.provider;

import com.elvavo.provider.IFileManageProvider;

public class FileManageProvider implements IFileManageProvider {

}
