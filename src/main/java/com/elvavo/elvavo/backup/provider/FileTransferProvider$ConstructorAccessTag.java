package com.elvavo.elvavo.backup.provider;

/**
 * Empty class that declares no fields or methods.
 */
class FileTransferProvider$ConstructorAccessTag {}
